/*
 * Holds an alarm message with an id, an alarm type and an optional item number. It is built either
 * by reading a parsed Tag or by packing the three values into a new Tag. An item of -1 means the
 * item is absent, in both directions.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class AlarmMessage extends FlexMessage {

	public static final String BUTTON = "BUTTON";
	private Tag tags;

	public AlarmMessage(Tag tags) {
		this.tags = tags;
		// If their tags are missing, id and type read as null and item reads as -1.
		id = (String) extractTag(tags, TAG_ID, null);
		type = (String) extractTag(tags, TAG_TYPE, null);
		item = ((Integer) extractTag(tags, TAG_ITEM, new Integer(-1))).intValue();
	}

	public AlarmMessage(String id, String type, int item) {
		this.id = id;
		this.type = type;
		this.item = item;
		// When item is -1, the null container is filtered out by packFields, so the packed tag
		// holds only id and type.
		tags = packFields(new FieldContainer[] {
				new FieldContainer(TAG_ID, id),
				new FieldContainer(TAG_TYPE, type),
				item != -1 ? new FieldContainer(TAG_ITEM, new Integer(item)) : null
		});
	}

	public static final byte TAG_ID = 1;
	public static final byte TAG_TYPE = 2;
	public static final byte TAG_ITEM = 3;

	private String id;
	private String type;
	private int item;

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getALARM();
	}

	@Override
	public Tag getTags() {
		return tags;
	}

	public String getId() {
		return id;
	}

	public String getAlarmType() {
		return type;
	}

	public int getItem() {
		return item;
	}
}
