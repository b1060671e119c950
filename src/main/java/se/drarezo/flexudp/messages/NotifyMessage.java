/*
 * Wraps a notify message that names an object and a version. Both are read from the tags on each
 * call, giving null and 0 when missing.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class NotifyMessage extends FlexMessage {

	private Tag tags;

	public NotifyMessage(Tag tags) {
		this.tags = tags;
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getNOTIFY();
	}
	
	private static final byte TAG_OBJECT = 1;
	private static final byte TAG_VERSION = 2;

	@Override
	public Tag getTags() {
		return tags;
	}
	
	public String getObjectName() {
		return (String)extractTag(tags, TAG_OBJECT, null);
	}
	
	public int getObjectVersion() {
		// The tag data must be an Integer; the default 0 is autoboxed.
		return ((Integer)extractTag(tags, TAG_VERSION, 0));
	}

}
