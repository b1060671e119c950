/*
 * Decodes a reconnect instruction from a received tag tree. The constructor reads the delay and
 * the change-servers switch once, and the original tree is kept so getTags returns it unchanged.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

/** Message asking the client to reconnect, optionally to another server.
 * Also specifies the delay before reconnecting. */
public class ReconnectMessage extends FlexMessage {
	private static final byte TAG_DELAY = 1;
	private static final byte TAG_CHANGE_SERVERS = 2;


	private boolean changeServers;
	private int delay;
	private Tag tags;

	public ReconnectMessage(Tag tags) {
		super();
		this.tags = tags;

		// The delay travels as a signed byte, so only values from -128 to 127 fit when widened to
		// the int field; a boxed 5 is passed as the fallback.
		delay = ((Byte)extractTag(tags, TAG_DELAY, new Byte((byte)5))) .byteValue();
		changeServers  = (Boolean)extractTag(tags, TAG_CHANGE_SERVERS, false);
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getRECONNECT();
	}

	@Override
	public Tag getTags() {
		return tags;
	}

	public int getDelay() {
		return delay;
	}

	public boolean getChangeServers() {
		return changeServers;
	}
}
