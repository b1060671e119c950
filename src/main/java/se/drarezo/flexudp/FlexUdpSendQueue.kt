/*
 * Holds outgoing packets in insertion order and decides when each is due for resending or should
 * be dropped. getNextScheduledSending gives the delay until the head packet is due.
 * getPacketsToSend picks due and exhausted packets from the front of the queue, and the remove
 * methods take packets out. Nothing here changes a packet's sent count or timeStamp.
 */
package se.drarezo.flexudp

import android.util.Log

import kotlin.math.max

import se.drarezo.flexudp.base.PacketInfo
import se.drarezo.flexudp.base.Shared
import se.drarezo.utils.ISystemClock

class FlexUdpSendQueue(val systemClock: ISystemClock) {
    class SendWindow(val packetsToSend: List<PacketInfo>, val packetsToDrop: List<PacketInfo>) {
        companion object {
            /**
             * One shared empty list backs every empty window, for both the packets to send and the
             * packets to drop.
             */
            val noPackets = ArrayList<PacketInfo>()

            fun empty(): SendWindow {
                return SendWindow(noPackets, noPackets)
            }
        }
    }

    private val TAG = "FlexUdpSendQueue"
    private val maxResends = 3
    private val packetTimeout = 10000
    private val sendQueue = ArrayList<PacketInfo>()

    fun getNextScheduledSending(): Long {
        val next = nextInQueue()
        if (next != null) {
            val nextTimeout = next.timeStamp + Shared.getPacketTimeout(next.sent.toInt()) - systemClock.elapsedRealtime()
            Log.d(TAG, "Queue contains ${sendQueue.size} packets, next one in $nextTimeout ms")
            // Clamped to at least 1 so an overdue packet still gives a positive delay. For
            // example, timeStamp 1000, timeout 200 and now 1300 give -100, so 1 is returned. This
            // leaves 0 meaning an empty queue.
            return max(1L, nextTimeout.coerceAtMost(Int.MAX_VALUE.toLong()))
        }
        Log.d(TAG, "No packets in queue")
        return 0
    }

    fun getPacketsToSend(numberOfPackets: Int, currentTime: Long): SendWindow {
        val packetsToSend = sendQueue.take(numberOfPackets)
        if (packetsToSend.isEmpty()) {
            return SendWindow.empty()
        }
        // Lowest sent count in the window; only packets at that count are considered for
        // resending.
        val oldest = packetsToSend.minByOrNull { p -> p.sent }?.sent
        // Packets already sent more than maxResends (3) times, that is 4 or more.
        val packetsToDrop = packetsToSend.filter { p -> p.sent > maxResends }


        if (oldest != null) {
            // Example: sent counts 1, 2, 1 give oldest 1. The first packet, sent 150 ago,
            // qualifies because its resend time is 100. The second is skipped for its higher
            // count.
            val resend = packetsToSend.filter { p -> p.sent <= oldest && calculateResendTime(p.sent.toInt()) <= (currentTime - p.timeStamp) }

            return SendWindow(resend, packetsToDrop)
        }
        return SendWindow(SendWindow.noPackets, packetsToDrop)
    }

    private fun nextInQueue(): PacketInfo? {
        if (sendQueue.size > 0) {
            return sendQueue[0]
        } else {
            return null
        }
    }

    fun add(packetInfo: PacketInfo) {
        sendQueue.add(packetInfo)
    }

    fun removeBySequence(sequence: Int): PacketInfo? {
        for (p in sendQueue) {
            if (p.packet.send == sequence) {
                // Returning right after the removal keeps the loop from iterating over a changed
                // list. Only the first packet with that sequence is removed.
                sendQueue.remove(p)
                return p
            }
        }
        return null
    }

    fun removeByType(packetType: Byte): Array<PacketInfo> {
        val removed = sendQueue.filter { p -> p.packet.type == packetType }.toTypedArray()
        sendQueue.removeAll(removed)
        return removed
    }

    fun removeAll(): Array<PacketInfo> {
        val removed = sendQueue.toTypedArray()
        sendQueue.clear()
        return removed
    }

    fun remove(toRemove: List<PacketInfo>) {
        sendQueue.removeAll(toRemove)
    }

    fun calculateResendTime(sent: Int): Long {
        // The delay doubles from 100 per send up to 1600, then stays at 2500. A count of 0 gives
        // 0, so a packet never sent is due at once.
        return when (sent) {
            0 -> 0
            1 -> 100
            2 -> 200
            3 -> 400
            4 -> 800
            5 -> 1600
            else -> 2500
        }
    }
}
