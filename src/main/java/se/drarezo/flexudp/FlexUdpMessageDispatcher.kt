/*
 * Routes each incoming FlexMessage to the callback registered for its integer type, held in a
 * SparseArray.
 */
package se.drarezo.flexudp

import android.util.SparseArray
import se.drarezo.flexudp.messages.FlexMessage
import se.drarezo.utils.logging.IBxoLog

class FlexUdpMessageDispatcher(private val log: IBxoLog) {

    private val messageHandlers = SparseArray<FlexMessageCallback>()
    private val TAG = "FlexMessageDispatcher"

    fun setFlexMessageCallback(messageId: Int, messageCallback: FlexMessageCallback) {
        // Registering a second callback for the same id replaces the first.
        messageHandlers.put(messageId, messageCallback)
    }

    fun dispatchMessage(message: FlexMessage) {
        val handler = messageHandlers.get(message.type)
        if (handler != null) {
            handler.handleFlexMessage(message)
        } else {
            // Messages with no registered callback are logged and otherwise dropped.
            log.log(4, TAG, "No message handler found for message type: " + message.type)
        }
    }
}
