/*
 * Wraps an install message's parsed Tag. getUrl reads the url tag on each call and returns null
 * when it is missing.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class InstallMessage extends FlexMessage {

	private static final byte TAG_URL = 1;
	private static final byte TAG_VERSION = 2;
	private Tag tags;

	public InstallMessage(Tag tags) {
		this.tags = tags;
	}

	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getINSTALL();
	}
	
	@Override
	public Tag getTags() {
		return tags;
	}
	
	public String getUrl() {
		return (String)extractTag(tags, TAG_URL, null);
	}
}
