/*
 * Carries SMS relay state in both directions. Three constructors pack an outgoing status report,
 * delivery report or text into a tag tree. The Tag constructor decodes a received tree instead.
 * Each path stores only the fields it handles, so the others stay null, and serverClientId is set
 * only when decoding.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

/** Relays SMS messages received or sent
 *
 */
public class SmsRelayMessage extends FlexMessage {

	private static final byte TAG_RELAY_STATUS = 1;
	private static final byte TAG_FLAGS = 2;
	private static final byte TAG_MESSAGE = 3;
	private static final byte TAG_REMOTE_TERMINAL = 4;
	private static final byte TAG_MESSAGE_ID = 5;
	private static final byte TAG_SERVER_CLIENT_ID = 6;

	//Flags
	public final static int FLAG_NORMAL  = 0;
	public final static int FLAG_FLASH  = 1;
	
	/**
	 * Status values are bit flags meant to be OR-ed together: a relay that is both supported and
	 * available reports 1|2 = 3, and the outgoing and incoming switches add 65536 and 131072.
	 */
	public final static int STATUS_NOT_SUPPORTED = 0;
	public final static int STATUS_RELAY_SUPPORTED = 1;
	public final static int STATUS_RELAY_AVAILABLE = 1<<1;
	public final static int STATUS_OUTGOING_ENABLED = 1<<16;
	public final static int STATUS_INCOMING_ENABLED = 1<<17;
	
	/**
	 * Delivery-state flags sit on bits 16 to 19 (65536 to 524288), above the low FLAG_FLASH bit,
	 * so both kinds can be held in one int.
	 */
	public final static int FLAG_MESSAGE_ENQUEUED = 1<<16;
	public final static int FLAG_MESSAGE_SENT = 1<<17;
	public final static int FLAG_MESSAGE_DELIVERED = 1<<18;
	public final static int FLAG_MESSAGE_FAILED = 1<<19;
	

	private Tag tags;
	private String message;
	private String remoteTerminal;
	private Integer flags;
	private Integer status;
	private Integer serverClientId;


	/**
	 * Status-only message: the packed tree holds just the relay status field, and flags, message,
	 * terminal and ids stay null.
	 */
	public SmsRelayMessage(int status) {
		this.status = status;
		tags = packFields(new FieldContainer[]{new FieldContainer(TAG_RELAY_STATUS, status)});
	}

	/**
	 * Delivery report: fields are packed as status, flags, message id, which differs from the
	 * parameter order status, messageId, flags.
	 */
	public SmsRelayMessage(int status, int messageId, int flags) {
		this.status = status; 
		this.messageId = messageId; 
		this.flags = flags;
		tags = packFields( new FieldContainer[]{
				new FieldContainer(TAG_RELAY_STATUS, status),
				new FieldContainer(TAG_FLAGS, flags),
				new FieldContainer(TAG_MESSAGE_ID, messageId)
		});

	}
	
	public SmsRelayMessage(int status, int flags, String remoteTerminal,
			String message) {
		this.status = status;
		this.flags = flags;
		this.remoteTerminal = remoteTerminal;
		this.message = message;

		FieldContainer [] containers = new FieldContainer[] {
			new FieldContainer(TAG_RELAY_STATUS, status),
			new FieldContainer(TAG_FLAGS, flags),
			new FieldContainer(TAG_REMOTE_TERMINAL, remoteTerminal),
			new FieldContainer(TAG_MESSAGE, message)
		};

		tags = packFields(containers);
	}


	/**
	 * Set only by the delivery-report and decoding constructors; it stays null otherwise.
	 */
	private Integer messageId;

	public SmsRelayMessage(Tag tags, MessageFormatter formatter) {
		super();
		this.tags = tags;

		message = (String)extractTag(tags, TAG_MESSAGE, null);
		remoteTerminal= (String)extractTag(tags, TAG_REMOTE_TERMINAL, "");
		// The numeric fields get a boxed 0 fallback and the remote terminal an empty string; only
		// the message text is given null as its fallback.
		flags= (Integer)extractTag(tags, TAG_FLAGS, (Integer)0);
		status= (Integer)extractTag(tags, TAG_RELAY_STATUS, (Integer)0);
		messageId = (Integer)extractTag(tags, TAG_MESSAGE_ID, (Integer)0);
		serverClientId = (Integer)extractTag(tags, TAG_SERVER_CLIENT_ID, (Integer)0);
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getSMSRELAY();
	}

	@Override
	public Tag getTags() {
		return tags;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getRemoteTerminal() {
		return remoteTerminal;
	}
	
	public Integer getFlags() {
		return flags;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public Integer getMessageId() {
		return messageId;
	}
	
	public Integer getServerClientId() {
		return serverClientId;
	}

}
