/*
 * Wraps another message so it is routed to one client. The constructor packs three things into a
 * single tag tree, which getTags returns: a distribute flag set to true, the target client id, and
 * the wrapped message's own tags.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class RouteMessage extends FlexMessage {
	public final static byte TAG_TO_CLIENT = 1;
	public final static byte TAG_FROM_CLIENT = 2;
	public final static byte TAG_MESSAGE_ID = 3;
	public final static byte TAG_CLIENT_MESSAGE = 4;
	public final static byte TAG_DISTRIBUTE = 5;
	public final static byte TAG_TO_SUBSCRIBERS = 6;
	public final static byte TAG_TO_CLIENT_ID = 7;



	private Tag tags;

	public RouteMessage(Integer toClientId, FlexMessage message) {
		// The inner message is nested as a one-element Tag array, so its whole tag tree travels as
		// one field rather than being flattened into this message.
		FieldContainer [] containers = new FieldContainer[] {
			new FieldContainer(TAG_DISTRIBUTE, true),
			new FieldContainer(TAG_TO_CLIENT_ID, toClientId),
			new FieldContainer(TAG_CLIENT_MESSAGE, new Tag[]{message.getTags()})
		};

		tags = packFields(containers);
	}


	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getROUTE();
	}

	@Override
	public Tag getTags() {
		return tags;
	}

}
