/*
 * Turns received Tag trees into typed FlexMessage objects. getMessages is the entry point: it
 * flattens a group tag into its sub-tags and hands each one to readDataFromTags. readDataFromTags
 * picks a message class by the low byte of the tag id and builds that class from the tag, passing
 * the formatter itself to several constructors. Ids without a case produce no message instead of
 * an error, while a constructor failure is logged and rethrown as MessageParsingException.
 */
package se.drarezo.flexudp.messages

import android.util.Log

import se.drarezo.flexudp.base.Tag

class MessageFormatter {

    /**
     * Message type ids as unsigned byte values; a Tag carries its id as a signed Byte, so 128
     * arrives as -128 and must be converted or masked before comparing.
     */
    object TagID {
        val GROUP: Int = 128
        val ALARM: Int = 129
        val LOCATION: Int = 130
        val TEXTMESSAGE: Int = 131
        val OPTION: Int = 132
        val DISPLAYCLEAR: Int = 133
        val DISPLAYADD: Int = 134
        val DISPLAYDEL: Int = 135
        val DISPLAYSTAT: Int = 136
        val USER: Int = 137
        val SENSOR: Int = 138
        val CONFIG: Int = 139
        val FUNCTIONS: Int = 140
        val SHORTCUT: Int = 141
        val SERVERS: Int = 142
        val INFO: Int = 143
        val NOTICE: Int = 144
        val RPC_CALL: Int = 145
        val RPC_REPLY: Int = 146
        val RECONNECT: Int = 147
        val SMSRELAY: Int = 148
        val NOTIFY: Int = 149
        val INSTALL: Int = 150
        val SENDLOG: Int = 151
        val CONFIRMLOGIN: Int = 152
        val ROUTE: Int = 240
    }

    private val TAG: String = "MessageFormatter"

    /* A group tag is unpacked into one message per contained tag,
       any other tag yields at most a single message. */
    fun getMessages(tags: Tag): Sequence<FlexMessage> = sequence {
                // The sequence is lazy: nothing is parsed until it is iterated, so a
                // MessageParsingException surfaces in the caller's loop and ends that iteration,
                // dropping later sub-tags of the same group. GROUP is converted to a Byte here
                // (128 becomes -128) to match tagId's type.
                if (tags.tagId != TagID.GROUP.toByte()) {
                    val message = readDataFromTags(tags.tagId.toInt(), tags)
                    if (message != null) {
                        yield(message)
                    }
                } else {
                    // A group's data must be an array of Tag, or these casts throw outside the
                    // wrapping try. A group nested in a group has no case in readDataFromTags and
                    // yields nothing.
                    val group = tags.data as Array<*>
                    if (group.isEmpty()) {
                        return@sequence
                    }
                    for (n in group.indices) {
                        val subTag = group[n] as Tag
                        val message = readDataFromTags(subTag.tagId.toInt(), subTag)
                        if (message != null) {
                            yield(message)
                        }
                    }
                }
            }

    /**
     * Returns null for any id without a case, which includes GROUP, LOCATION, SENSOR, SHORTCUT,
     * SERVERS, INFO, NOTICE and ROUTE.
     */
    fun readDataFromTags(tagID: Int, tags: Tag): FlexMessage? {
        var messageData : FlexMessage? = null
        // Masking undoes sign extension: a tag byte of -126 becomes -126 as an Int and 130
        // (LOCATION) after the mask, so callers may pass either form.
        val tid = tagID and 0xff

        try {
            when (tid) {
                TagID.ALARM -> {
                    messageData = tid.let { AlarmMessage(tags) }
                }
                TagID.TEXTMESSAGE -> {
                    messageData = tid.let { TextMessage(tags, this) }
                }
                TagID.DISPLAYADD -> {
                    messageData = tid.let { DisplayAddMessage(tags, this) }
                }
                TagID.DISPLAYCLEAR -> {
                    messageData = tid.let { DisplayClearMessage(tags) }
                }
                TagID.DISPLAYDEL -> {
                    messageData = tid.let { DisplayDelMessage(tags) }
                }
                TagID.DISPLAYSTAT -> {
                    messageData = tid.let { DisplayStatMessage(tags) }
                }
                TagID.CONFIG -> {
                    messageData = tid.let { ConfigMessage(tags, this) }
                }
                TagID.OPTION -> {
                    messageData = tid.let { OptionMessage(tags, this) }
                }
                TagID.USER -> {
                    messageData = tid.let { UserMessage(tags, this) }
                }
                TagID.FUNCTIONS -> {
                    messageData = tid.let { FunctionMessage(tags) }
                }
                TagID.RPC_CALL -> {
                    messageData = tid.let { RpcCallMessage(tags, this) }
                }
                TagID.RPC_REPLY -> {
                    messageData = tid.let { RpcReplyMessage(tags, this) }
                }
                TagID.RECONNECT -> {
                    messageData = tid.let { ReconnectMessage(tags) }
                }
                TagID.SMSRELAY -> {
                    messageData = tid.let { SmsRelayMessage(tags, this) }
                }
                TagID.NOTIFY -> {
                    messageData = tid.let { NotifyMessage(tags) }
                }
                TagID.INSTALL -> {
                    messageData = tid.let { InstallMessage(tags) }
                }
                TagID.SENDLOG -> {
                    messageData = tid.let { SendLogMessage(tags) }
                }
                TagID.CONFIRMLOGIN -> {
                    messageData = tid.let { LoginConfirmationMessage(tags) }
                }
            }
        } catch (e: Exception) {
            // The type is logged in hex, so 145 shows as 91; the id and the original cause are
            // kept in the rethrown exception.
            Log.e(TAG, "Error when trying to parse message type %x".format(tid))
            throw MessageParsingException(tid, e)
        }

        return messageData
    }

}
