/*
 * Holds a display-clear message whose only content is the sending client id, -1 when its tag is
 * missing. The parsed tag is not kept, so getTags returns null.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class DisplayClearMessage extends FlexMessage {

	public DisplayClearMessage(Tag tag) {
		sendingClient = ((Integer)extractTag(tag, TAG_SENDINGCLIENT, new Integer(-1))).intValue();
	}

	private static final byte TAG_SENDINGCLIENT = 11;
	private int sendingClient;

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getDISPLAYCLEAR();
	}

	public int getSendingClient() {
		return sendingClient;
	}

	@Override
	public Tag getTags() {
		return null;
	}
	
}
