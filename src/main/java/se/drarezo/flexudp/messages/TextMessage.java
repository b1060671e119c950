/*
 * Decodes a text message from a received tag tree. The constructor reads the text, sender, flags,
 * id and timeout, and turns nested option tags into OptionMessage objects through the formatter
 * passed in. The raw tree is kept so getTags returns it unchanged.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

/** Text message with sender, flags, timeout and selectable options
 *
 */
public class TextMessage extends FlexMessage {

	private static final byte TAG_TEXT = 1;
	private static final byte TAG_FROM = 2;
	private static final byte TAG_FLAGS = 3;
	private static final byte TAG_ID = 4;
	private static final byte TAG_TIMEOUT = 5;

	/**
	 * FLAG_FLASH is zero, so flash means only that the inbox bit is clear: flags 1 means inbox,
	 * and flags 0 means flash.
	 */
	public final static int FLAG_FLASH      = 0x0;
	public final static int FLAG_INBOX      = 0x1;




	private Tag tags;

    private String text;
    private String from;
    private Integer flags;
    private Integer id;
    private Integer timeout;
    private OptionMessage[] options;

	public TextMessage(Tag tags, MessageFormatter formatter) throws MessageParsingException {
		super();
		this.tags = tags;

		text = (String)extractTag(tags, TAG_TEXT, null);
		from = (String)extractTag(tags, TAG_FROM, "");
		flags  = (Integer)extractTag(tags, TAG_FLAGS, (Integer)0);
		id  = (Integer)extractTag(tags, TAG_ID, (Integer)0);
		timeout  = (Integer)extractTag(tags, TAG_TIMEOUT, (Integer)0);
		// Options are matched by the option type ID rather than a local tag constant, and the
		// empty OptionMessage array supplies the element type of the result.
		options = extractArray(tags, (byte)MessageFormatter.TagID.INSTANCE.getOPTION(), formatter, new OptionMessage[]{});
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getTEXTMESSAGE();
	}

	@Override
	public Tag getTags() {
		return tags;
	}
	
	public String getText() {
		return text;
	}
	
	public String getFrom() {
		return from;
	}

	public Integer getFlags() {
		return flags;
	}

	public Integer getId() {
		return id;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public OptionMessage[] getOptions() {
		return options;
	}
}
