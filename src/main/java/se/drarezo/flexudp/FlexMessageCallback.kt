/*
 * Handler that FlexUdpMessageDispatcher invokes for its registered message types.
 */
package se.drarezo.flexudp

import se.drarezo.flexudp.messages.FlexMessage

interface FlexMessageCallback {
    fun handleFlexMessage(message: FlexMessage)
}
