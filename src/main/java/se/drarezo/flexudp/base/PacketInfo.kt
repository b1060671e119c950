package se.drarezo.flexudp.base

import android.os.SystemClock

class PacketInfo(val packet: Packet, private val callback: IDeliveryCallback?) {
    /** Timestamp when packet last transmitted, updated when sending out the packet */
    var timeStamp: Long = SystemClock.elapsedRealtime()
    /** Sequence number assigned to packet when transmitted, 0 means packet isn't transmitted yet */
    var sent: Short = 0

    /**
     * Reports removal from the queue; with a null callback nothing is notified.
     */
    fun invokeTrackingCallback(isDelivered: Boolean) {
        callback?.onRemovedFromQueue(isDelivered)
    }
}
