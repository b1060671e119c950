/*
 * Reads one option entry: its text, its icon, nested sub-options decoded recursively through the
 * formatter, and a list of actions. The actions are the children whose tag id is in
 * supportedActions, kept in tag order.
 */
package se.drarezo.flexudp.messages;

import java.util.ArrayList;
import java.util.List;

import se.drarezo.flexudp.base.Tag;
import se.drarezo.utils.Arrays;

public class OptionMessage extends FlexMessage {
	public static final byte TAG_TEXT = 1;
	public static final byte TAG_CALLBACK = 2;
	public static final byte TAG_INFOTEXT = 3;
	public static final byte TAG_WEB = 4;
	public static final byte TAG_MODULE = 5;
	public static final byte TAG_APP = 6;
	public static final byte TAG_ICON = 7;
	
	/**
	 * Lists the plain action tag ids plus three message-type ids from TagID. Text and icon are not
	 * actions.
	 */
	private static final byte[] supportedActions = new byte[] {
		TAG_CALLBACK,
		TAG_INFOTEXT,
		TAG_WEB,
		TAG_MODULE,
		TAG_APP,
		(byte) MessageFormatter.TagID.INSTANCE.getRPC_CALL(),
		(byte) MessageFormatter.TagID.INSTANCE.getALARM(),
		(byte) MessageFormatter.TagID.INSTANCE.getUSER()
	};
	
	public OptionMessage(Tag tags, MessageFormatter mf) throws MessageParsingException {
		this.tags = tags;
		
		text = (String) extractTag(tags, TAG_TEXT, null);
		icon = (String) extractTag(tags, TAG_ICON, null);
		options = extractArray(tags, (byte)MessageFormatter.TagID.INSTANCE.getOPTION(), mf, new OptionMessage[0]);
		
		// Collect the supported actions from the tags
		actions = new ArrayList<FieldContainer>();
		Tag[] allTags = tags.getAllTags();
		for (int i = 0; i < allTags.length; i++) {
			if(!Arrays.INSTANCE.contains(supportedActions, allTags[i].getTagId())) continue;
			// Ids with the high bit set are decoded through the formatter as message contents.
			// Other ids keep the raw tag data; for example, TAG_WEB (4) stores its data unchanged.
			if((allTags[i].getTagId() & (1<<7)) != 0) {
				// Message/serialized contents
				actions.add(new FieldContainer(allTags[i].getTagId(), mf.readDataFromTags(allTags[i].getTagId(), allTags[i])));
			} else {
				// Simple contents
				actions.add(new FieldContainer(allTags[i].getTagId(), allTags[i].getData()));
			}
		}
	}

	private Tag tags;
	private String text;
	private String icon;
	private OptionMessage[] options;
	private List<FieldContainer> actions;

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getOPTION();
	}

	@Override
	public Tag getTags() {
		return tags;
	}
	
	public String getText() {
		return text;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public OptionMessage[] getOptions() {
		return options;
	}
	
	public List<FieldContainer> getActions() {
		return actions;
	}
}
