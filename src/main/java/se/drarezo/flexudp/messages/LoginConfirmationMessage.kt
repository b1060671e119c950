/*
 * Carries a login token with confirmed and pending flags, either read from received tags or packed
 * for sending; every getter reads tags when accessed.
 */
package se.drarezo.flexudp.messages

import se.drarezo.flexudp.base.Tag

class LoginConfirmationMessage : FlexMessage {
    private val TAG_TOKEN : Byte = 1
    private val TAG_CONFIRMED: Byte = 2
    private val TAG_PENDING: Byte = 3

    private var tags: Tag

    /**
     * This throws if the token tag is absent, because the null default cannot be cast to String.
     */
    val token: String
        get() = extractTag(tags, TAG_TOKEN, null) as String

    val isLoginConfirmed: Boolean
        get() = extractTag(tags, TAG_CONFIRMED, false) as Boolean

    val isPending: Boolean
        get() = extractTag(tags, TAG_PENDING, false) as Boolean

    override fun getType(): Int {
        return MessageFormatter.TagID.CONFIRMLOGIN
    }

    override fun getTags(): Tag {
        return tags
    }

    constructor(tags: Tag) : super() {
        this.tags = tags
    }

    /**
     * Only the token and confirmed fields are packed, so isPending reads false for messages built
     * here.
     */
    constructor(token: String, isLoginConfirmed: Boolean) : super() {
        this.tags = packFields(arrayOf(
            FieldContainer(TAG_TOKEN, token),
            FieldContainer(TAG_CONFIRMED, isLoginConfirmed)
        ))
    }
}
