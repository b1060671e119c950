/*
 * Wraps log-upload messages: a received tag exposes an optional URL, while a locally built one
 * packs only the log text as field 2.
 */
package se.drarezo.flexudp.messages

import se.drarezo.flexudp.base.Tag

class SendLogMessage : FlexMessage {
    private val tags: Tag
    override fun getTags() = tags
    override fun getType() = MessageFormatter.TagID.SENDLOG

    private val TAG_URL: Byte = 1
    private val TAG_LOGDATA: Byte = 2

    constructor(tags: Tag) {
        this.tags = tags
    }

    constructor(logData: String) {
        tags = packFields(arrayOf(FieldContainer(TAG_LOGDATA, logData)))
    }

    /**
     * Decoded from the tag on every access, not cached in the constructor.
     */
    val url: String?
        get() = this.extractTag(tags, TAG_URL, null) as String?
}
