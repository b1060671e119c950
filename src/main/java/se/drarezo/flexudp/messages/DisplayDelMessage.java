/*
 * Reads a display-delete message's id, sound, vibrate flag and sending client once from the parsed
 * Tag. Missing tags give -1, null, 1 and -1 respectively.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class DisplayDelMessage extends FlexMessage {

	public DisplayDelMessage(Tag tags) {
		this.tags = tags;
		
		// Casting to Number accepts tag data of any numeric wrapper and narrows it with intValue.
		// The Long default of -1 becomes -1.
		id = ((Number) extractTag(tags, TAG_ID, new Long(-1))).intValue();
		sound = (String) extractTag(tags, TAG_SOUND, null);
		vibrate = ((Byte) extractTag(tags, TAG_VIBRATE, new Byte((byte)1))).intValue();
		sendingClient = ((Integer) extractTag(tags, TAG_SENDINGCLIENT, new Integer(-1))).intValue();
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getDISPLAYDEL();
	}

	private static final byte TAG_ID = 1;
	private static final byte TAG_SOUND = 8;
	private static final byte TAG_VIBRATE = 9;
	private static final byte TAG_SENDINGCLIENT = 11;
	private Tag tags;
	private int id;
	private String sound;
	private int vibrate;
	private int sendingClient;
	
	@Override
	public Tag getTags() {
		return tags;
	}

	public int getId() {
		return id;
	}

	public String getSound() {
		return sound;
	}

	public int getVibrate() {
		return vibrate;
	}

	public int getSendingClient() {
		return sendingClient;
	}
}
