/*
 * Holds a remote procedure call request, either decoded from a received Tag or built locally and
 * packed into one. Both paths use the field numbers in the companion object.
 */
package se.drarezo.flexudp.messages

import se.drarezo.flexudp.base.Tag

class RpcCallMessage : FlexMessage {
    companion object {
        const val TAG_SERVER_CLIENT_ID: Byte = 1
        const val TAG_METHOD: Byte = 2
        const val TAG_CALL_ID: Byte = 3
        const val TAG_SERVER_CONTEXT: Byte = 4
        const val TAG_CLIENT_TIMEOUT : Byte = 5
    }

    private val tags: Tag
    override fun getTags() = tags
    override fun getType() = MessageFormatter.TagID.RPC_CALL
    val serverClientId: Int
    val method: String
    val serverContext: String
    var clientTimeout: Int = 0
    val callId: String


    override fun toString(): String {
        // The %1.100s precision truncates the context to its first 100 characters.
        return "RpcCall.%s(%1.100s)".format(method, serverContext)
    }

    constructor (tags: Tag, formatter: MessageFormatter) {
        this.tags = tags
        // Method has a null default, so if extractTag yields null the String cast throws. Through
        // MessageFormatter, that error reaches callers as MessageParsingException. The other
        // fields fall back to 0 or the empty string.
        serverClientId = this.extractTag(tags, TAG_SERVER_CLIENT_ID, 0) as Int
        method = this.extractTag(tags, TAG_METHOD, null) as String
        callId = this.extractTag(tags, TAG_CALL_ID, "") as String
        serverContext = this.extractTag(tags, TAG_SERVER_CONTEXT, "") as String
        clientTimeout = this.extractTag(tags, TAG_CLIENT_TIMEOUT, 0) as Int
    }

    /**
     * clientTimeout is neither a parameter nor packed, so locally built calls keep 0 and their
     * tags carry no field 5.
     */
    constructor(serverClientId: Int, method: String, serverContext: String, callId: String) {
        this.serverClientId = serverClientId
        this.method = method
        this.serverContext = serverContext
        this.callId = callId

        tags = packFields(
            arrayOf(
                FieldContainer(TAG_SERVER_CLIENT_ID, serverClientId),
                FieldContainer(TAG_METHOD, method),
                FieldContainer(TAG_SERVER_CONTEXT, serverContext),
                FieldContainer(TAG_CALL_ID, callId)
            )
        )
    }
}
