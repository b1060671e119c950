/*
 * Holds a notice made of a severity, a summary and a detail. It is built either from a parsed Tag
 * or by packing the three values. Severity has four named levels from 0 to 100, and a missing
 * severity tag reads as SEVERITY_DEBUG.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class NoticeMessage extends FlexMessage {

	public static final byte TAG_SEVERITY = 1;
	public static final byte TAG_SUMMARY = 2;
	public static final byte TAG_DETAIL = 3;
	
	public static final byte SEVERITY_DEBUG = 0;
	public static final byte SEVERITY_WARNING = 25;
	public static final byte SEVERITY_ERROR = 50;
	public static final byte SEVERITY_FATAL = 100;
	
	private Tag tags;

	public NoticeMessage(Tag tags) {
		this.tags = tags;
		
		// The tag data must be a Byte; it is auto-unboxed into the byte field.
		severity = (Byte)extractTag(tags, TAG_SEVERITY, new Byte(SEVERITY_DEBUG));
		summary = (String)extractTag(tags, TAG_SUMMARY, null);
		detail = (String)extractTag(tags, TAG_DETAIL, null);
	}

	public NoticeMessage(byte severity, String summary, String detail) {
		this.severity = severity;
		this.summary = summary;
		this.detail = detail;
		
		// All three containers are non-null, so the packed tag always has three children, even
		// when summary or detail is null.
		tags = packFields(new FieldContainer[] {
				new FieldContainer(TAG_SEVERITY, new Byte(this.severity)),
				new FieldContainer(TAG_SUMMARY, this.summary),
				new FieldContainer(TAG_DETAIL, this.detail)
		});
	}
	
	private String summary;
	private String detail;
	private byte severity;

	@Override
	public Tag getTags() {
		return tags;
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getNOTICE();
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public byte getSeverity() {
		return severity;
	}
}
