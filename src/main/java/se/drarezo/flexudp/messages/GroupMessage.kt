/*
 * Bundles several tag trees under one Tag whose id is the GROUP type, taken either from raw tags
 * or from each message's own tags. An empty input yields a group with no children.
 */
package se.drarezo.flexudp.messages

import se.drarezo.flexudp.base.Tag

class GroupMessage : FlexMessage {
    private var tags: Tag

    override fun getTags(): Tag {
        return tags
    }

    override fun getType(): Int {
        return MessageFormatter.TagID.GROUP
    }

    constructor(tags: Array<Tag>) : super() {
        this.tags = Tag(getType().toByte(), tags)
    }

    constructor(messages: Array<FlexMessage>) : super() {
        val tags = messages.map {it.getTags()}.toTypedArray()
        this.tags = Tag(getType().toByte(), tags)
    }
}
