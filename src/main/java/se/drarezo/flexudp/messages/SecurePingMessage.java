/*
 * Message with no payload: every getTags call builds a fresh, childless tag whose tag byte is the
 * group ID cast down to a byte.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class SecurePingMessage extends FlexMessage {

	public SecurePingMessage() {
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getGROUP();
	}

	@Override
	public Tag getTags() {
		return new Tag((byte)MessageFormatter.TagID.INSTANCE.getGROUP(), new Tag[0]);
	}

}
