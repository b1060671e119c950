/*
 * Turns outgoing messages into sequenced, encrypted packets on a send queue. Each message has its
 * checksum updated with deviceId and is written into a byte array of its own size. That array is
 * encrypted in place with XXTEA, then cut into payloads of at most maxPacketSize bytes.
 * packetizeMessage and addSync take their send numbers from the same counter.
 */
package se.drarezo.flexudp

import android.util.Log
import se.drarezo.flexudp.base.IDeliveryCallback
import se.drarezo.flexudp.base.Message
import se.drarezo.flexudp.base.Packet
import se.drarezo.flexudp.base.PacketFormatter
import se.drarezo.flexudp.base.PacketInfo
import se.drarezo.flexudp.base.Shared
import se.drarezo.flexudp.base.Tag
import se.drarezo.utils.XXTEA

internal class MessageSerializer(private val deviceId: Int, private val encryptionKey: ByteArray) {

    private val TAG = "FlexMessageSerializer"

    private var nextSequence: Int = 1
    /**
     * Reading gives the next number to send. Assigning v stores v + 1 and wraps 65536 to 1, so
     * `sendSequence = nextSequence` advances it by one (7 becomes 8).
     */
    var sendSequence: Int
        get() = nextSequence
        set(value) {
            nextSequence = value + 1
            if (nextSequence > 65535) {
                nextSequence = 1
            }
        }

    var maxPacketSize = 1024

    init {
        // Seeds the counter at a random value from 1 to 65535: the product truncates to 0..65534
        // and the setter adds one.
        sendSequence = (Math.random() * 65535).toInt()
    }

    /**
     * Returns the send number of the last chunk with flag bit 8 set. That is the first chunk for
     * type 1 and the last chunk for types 0 and 2. It is 0 for other types, or for an empty
     * message, where the loop never runs.
     */
    fun packetizeMessage(sq: FlexUdpSendQueue, message: Message, callback: IDeliveryCallback?): Int {
        message.calculatedChecksum.update(deviceId)
        val rawMessage = ByteArray(message.size)
        message.writeToByteArray(PacketFormatter(rawMessage, 0))
        XXTEA.encrypt(rawMessage, encryptionKey)

        var ackSequence = 0
        var start = 0
        while (start < rawMessage.size) {
            var payloadSize = maxPacketSize
            if (start + payloadSize >= rawMessage.size) payloadSize = rawMessage.size - start

            val chunk = ByteArray(payloadSize)

            // Header flags depend on the message type; 128 is used for unknown types
            var flags = 128

            val messageType = message.messageType
            System.arraycopy(rawMessage, start, chunk, 0, payloadSize)

            if (messageType == 0) flags = 24
            if (messageType == 2) flags = 31
            // Type 1 uses 5, with 13 on the first chunk and bit 0x10 on the last. With
            // maxPacketSize 1024, a 2500-byte message gets 13, 5, 21, and a one-chunk message gets
            // 29. Only the first start, 0, is below maxPacketSize.
            if (messageType == 1) {
                flags = 5
                // first chunk of the message
                if (start < maxPacketSize)
                    flags = 13

                // last chunk of the message
                if (start + maxPacketSize >= rawMessage.size)
                    flags = flags or 0x10

                // Only type 1 advances the counter, one step per chunk, and the packet carries the
                // advanced value (7 becomes 8). Other types reuse the current value.
                sendSequence = nextSequence
            }

            val packet = Packet(flags, deviceId, chunk)
            packet.send = sendSequence

            if (flags and 8 != 0)
                ackSequence = sendSequence

            val packetInfo = PacketInfo(
                packet,
                if (packet.isLastPacket) callback else null
            )
            packetInfo.timeStamp = packetInfo.timeStamp - Shared.getPacketTimeout(0)

            Log.d(TAG, "Adding packet (message): " + packetInfo.packet.send + ", type: " + packetInfo.packet.type)

            sq.add(packetInfo)

            start += payloadSize

        }
        return ackSequence
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Add a synchronization message to an outgoing packet
    ////////////////////////////////////////////////////////////////////////////////
    fun addSync(sq: FlexUdpSendQueue, ack: Int): Int {
        val message = Message(Tag(0, 0), 2)

        message.calculatedChecksum.update(deviceId)
        val rawMessage = ByteArray(message.size)

        message.writeToByteArray(PacketFormatter(rawMessage, 0))
        XXTEA.encrypt(rawMessage, encryptionKey)

        // Unlike a type 2 message from packetizeMessage, a sync always advances the counter and
        // carries the given ack, then returns that new send number.
        sendSequence = nextSequence
        val packet = Packet(31, deviceId, rawMessage)
        packet.send = sendSequence
        packet.ack = ack

        val packetInfo = PacketInfo(packet, null)
        packetInfo.timeStamp = packetInfo.timeStamp - Shared.getPacketTimeout(0)

        Log.d(TAG, "Adding packet (message): " + packetInfo.packet.send + ", type: " + packetInfo.packet.type)
        sq.add(packetInfo)

        return sendSequence
    }
}
