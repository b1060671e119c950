/*
 * Reads a status text and a sending client id once from the parsed Tag, giving null and -1 when
 * the tags are missing. The original tag is kept for getTags.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class DisplayStatMessage extends FlexMessage {

	public DisplayStatMessage(Tag tags) {
		this.tags = tags;

		text = (String) extractTag(tags, TAG_TEXT, null);
		sendingClient = ((Integer) extractTag(tags, TAG_SENDINGCLIENT, new Integer(-1))).intValue();
	}

	private static final byte TAG_TEXT = 1;
	private static final byte TAG_SENDINGCLIENT = 11;
	private Tag tags;
	private String text;
	private int sendingClient;
	
	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getDISPLAYSTAT();
	}

	@Override
	public Tag getTags() {
		return tags;
	}

	public String getText() {
		return text;
	}
	
	public int getSendingClient() {
		return sendingClient;
	}
}
