/*
 * Wraps a received tag set describing one function, reading its display name, id and user count
 * once at construction. The display name and id tags must be present, since casting a null default
 * to String throws; numberOfUsers falls back to 0.
 */
package se.drarezo.flexudp.messages

import se.drarezo.flexudp.base.Tag

class FunctionMessage : FlexMessage {
    private val TAG_DISPLAYNAME: Byte = 1
    private val TAG_FUNCTIONID: Byte = 2
    private val TAG_NUMBEROFUSERS:Byte = 3

    private val tags: Tag


    val displayName : String
    val functionId : String
    val numberOfUsers : Int

    override fun getType(): Int {
        return MessageFormatter.TagID.FUNCTIONS
    }
    override fun getTags(): Tag {
        return tags
    }
    public constructor(tags: Tag) : super()  {
        this.tags = tags
        displayName = super.extractTag(tags, TAG_DISPLAYNAME, null) as String
        functionId = super.extractTag(this.tags, TAG_FUNCTIONID, null) as String
        numberOfUsers = super.extractTag(this.tags, TAG_NUMBEROFUSERS, 0) as Int
    }
}
