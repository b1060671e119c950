/*
 * Reads an RPC reply from a received tag tree. The method name, call id and command list are
 * pulled out once in the constructor and kept alongside the raw tree, which getTags returns.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class RpcReplyMessage extends FlexMessage {
    public final static byte TAG_METHOD = 2;
    public final static byte TAG_CALL_ID = 3;
    public final static byte TAG_COMMAND = 4;

    private Tag tags;


    private String method;
    private String callId;
    private String[] commands;


    public RpcReplyMessage(Tag tags, MessageFormatter formatter) {
        super();
        this.tags = tags;


        // The method is given a null fallback while the call id gets an empty string, so a caller
        // reading an absent field sees null for one and "" for the other.
        method = (String)extractTag(tags, TAG_METHOD, null);
    	callId = (String)extractTag(tags, TAG_CALL_ID, "");
    	commands = extractStringArray(tags, TAG_COMMAND);

    }


	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getRPC_REPLY();
	}

	@Override
	public Tag getTags() {
		return tags;
	}

	public String getMethod() {
	    return method;
	}
	public String getCallId() {
	    return callId;
	}
	public String[] getCommands() {
	    return commands;
	}
}
