/*
 * Reads a display-add message from a parsed Tag: id, colors, four text positions, sound, vibrate
 * flag, priority, sending client and nested option messages. The constructor copies each field
 * once and uses a default for any missing tag. The icon is the exception: getIcon looks it up in
 * the tags on every call.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class DisplayAddMessage extends FlexMessage {

	private static final int DEFAULT_BACKCOLOR = 0x00FF0000;
	private static final int DEFAULT_FORECOLOR = 0;

	/**
	 * Leaves tags null and every field at its Java default of 0 or null, not at the tag defaults.
	 */
	public DisplayAddMessage() { }

	private static final short DEFAULT_PRIORITY = -1;
	private static final byte TAG_ID = 1;
	private static final byte TAG_BGCOLOR = 2;
	private static final byte TAG_FGCOLOR = 3;
	private static final byte TAG_TEXTLEFT = 4;
	private static final byte TAG_TEXTRIGHT = 5;
	private static final byte TAG_TEXTTOP = 6;
	private static final byte TAG_TEXTBOTTOM = 7;
	private static final byte TAG_SOUND = 8;
	private static final byte TAG_VIBRATE = 9;
	private static final byte TAG_PRIORITY = 10;
	private static final byte TAG_SENDINGCLIENT = 11;
	private static final byte TAG_ICON = 15;
	private Tag tags;
	private int id;
	private int foreColor;
	private int backColor;
	private String textLeft;
	private String textRight;
	private String textTop;
	private String textBottom;
	private String sound;
	private int vibrate;
	private int priority;
	private int sendingClient;
	private OptionMessage[] options;
	
	/**
	 * Each cast needs the tag data to be exactly the wrapper type shown: Integer for id, colors
	 * and client, Byte for vibrate, Short for priority. Any other type throws ClassCastException.
	 * When tags are missing, id, priority and client default to -1 and vibrate defaults to 1.
	 */
	public DisplayAddMessage(Tag tags, MessageFormatter formatter) throws MessageParsingException {
		this.tags = tags;
		
		id = ((Integer) extractTag(tags, TAG_ID, new Integer(-1))).intValue();
		foreColor = ((Integer) extractTag(tags, TAG_FGCOLOR, new Integer(DEFAULT_FORECOLOR))).intValue();
		backColor = ((Integer) extractTag(tags, TAG_BGCOLOR, new Integer(DEFAULT_BACKCOLOR))).intValue();
		textLeft = (String) extractTag(tags, TAG_TEXTLEFT, null);
		textRight = (String) extractTag(tags, TAG_TEXTRIGHT, null);
		textTop = (String) extractTag(tags, TAG_TEXTTOP, null);
		textBottom = (String) extractTag(tags, TAG_TEXTBOTTOM, null);
		sound = (String) extractTag(tags, TAG_SOUND, null);
		vibrate = ((Byte) extractTag(tags, TAG_VIBRATE, new Byte((byte)1))).intValue();
		priority = ((Short) extractTag(tags, TAG_PRIORITY, new Short(DEFAULT_PRIORITY))).intValue();
		sendingClient = ((Integer) extractTag(tags, TAG_SENDINGCLIENT, new Integer(-1))).intValue();
		// Every child tag with the OPTION id is decoded by the formatter into an OptionMessage.
		// The result is an empty array when there are none, and a MessageParsingException from the
		// formatter propagates.
		options = extractArray(tags, (byte)MessageFormatter.TagID.INSTANCE.getOPTION(), formatter, new OptionMessage[0]);
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getDISPLAYADD();
	}
	
	@Override
	public Tag getTags() {
		return tags;
	}

	public int getId() {
		return id;
	}

	public int getBackgroundColor() {
		return backColor;
	}

	public int getForegroundColor() {
		return foreColor;
	}

	public String getTextLeft() {
		return textLeft;
	}

	public String getTextRight() {
		return textRight;
	}

	public String getTextTop() {
		return textTop;
	}

	public String getTextBottom() {
		return textBottom;
	}

	public String getSound() {
		return sound;
	}
	
	/**
	 * Returns null when the icon tag is missing.
	 */
	public String getIcon() {
		return (String) extractTag(tags, TAG_ICON, null);
	}

	public int getVibrate() {
		return vibrate;
	}

	public int getPriority() {
		return priority;
	}

	public int getSendingClient() {
		return sendingClient;
	}
	
	public OptionMessage[] getOptions() {
		return options;
	}
}
