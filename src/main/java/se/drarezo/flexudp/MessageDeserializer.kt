package se.drarezo.flexudp

import android.util.Log

import java.io.UnsupportedEncodingException

import kotlinx.coroutines.suspendCancellableCoroutine

import se.drarezo.flexudp.base.Message
import se.drarezo.flexudp.base.Packet
import se.drarezo.flexudp.base.PacketFormatter
import se.drarezo.flexudp.base.SyncListener
import se.drarezo.utils.CircularMath
import se.drarezo.utils.MemoryStream
import se.drarezo.utils.XXTEA

/**
 * Class for converting UDP packets to FLEX messages.
 */
open class MessageDeserializer(
    private val encryptionKey: ByteArray,
    windowSize: Int
) {

    private val TAG = "FlexMessageDeserializer"

    private val circularMath = CircularMath(1, 0xffff)
    private val packetBuffer = MemoryStream(0xffff)
    private var syncSequence = -1

    var expectedSequence = 1
        private set

    private var isConnected = false

    // Handlers for acknowledgements and sync responses
    var sendAckHandler: ((Int) -> Unit)? = null
    var sendSyncHandler: ((Int) -> Unit)? = null
    var packetAcknowledgedHandler: ((Int) -> Unit)? = null

    // Called when a SYNC packet is accepted.
    private var syncListener: SyncListener? = null

    // Called when a PING packet is received.
    private var pingListener: (() -> Unit)? = null

    // Receive window to deal with out-of-order or missed UDP packets
    private val receiveWindow = ReceiveWindow(windowSize)

    // If true, SYNC packets with zero ACK are answered with a sync response
    private var isServer = false

    fun setSyncListener(listener: SyncListener) {
        syncListener = listener
    }

    open fun setPingListener(listener: () -> Unit) {
        pingListener = listener
    }

    fun setIsServer(server: Boolean) {
        isServer = server
    }

    /**
     * Assemble received UDP packet to message.
     * @param packetBytes the UDP packet data.
     * @param length the length of the data that should be parsed in packetBytes.
     */
    @Throws(AuthenticationFailedException::class, InvalidDataException::class, UnsupportedEncodingException::class)
    fun receive(packetBytes: ByteArray, length: Int): Sequence<Message> {
        val uncheckedData = packetBytes.copyOfRange(0, length)
        val rawPacket = Packet()
        rawPacket.readFromByteArray(uncheckedData, 0)
        val dataPacket = rawPacket
        val unwindowed = receiveWindow.receive(dataPacket)

        return sequence {
            for (packet in unwindowed) {
                try {
                    val message = receive(packet)
                    message?.let { yield(it) }
                } catch (x: NullPointerException) {
                    // Packets that can't be processed are skipped
                } catch (x: ArrayIndexOutOfBoundsException) {
                    // Packets that can't be processed are skipped
                }
            }
        }
    }

    /**
     * Expect a connection whose SYNC packet acknowledges the given sequence number.
     */
    fun expectConnection(syncSeq: Int) {
        isConnected = false
        syncSequence = syncSeq
    }

    suspend fun awaitConnection(): Boolean = suspendCancellableCoroutine { cont ->
        setSyncListener(object : SyncListener {
            override fun syncReceived(seqno: Int) {
                if (syncListener === this) syncListener = null
                if (cont.isActive) cont.resumeWith(Result.success(true))
            }
        })
    }

    /**
     * Assemble received Packet to FLEX message.
     * @param packet the data send over UDP.
     */
    @Synchronized
    @Throws(AuthenticationFailedException::class, InvalidDataException::class, UnsupportedEncodingException::class)
    fun receive(packet: Packet): Message? {
        // Sync packets can be recognized, process them first.
        if (packet.isSyncPacket()) {
            Log.d(TAG, "Handling SYNC packet.")
            var authSuccess = false
            val syncMsg = messageFromBytes(packet.data, packet.data.size, packet.deviceID)
            val checksum = syncMsg.calculatedChecksum
            authSuccess = checksum.value == syncMsg.checksum.toLong()

            if (authSuccess) {
                if (packet.ack != 0) {
                    packetAcknowledged(packet.ack)

                    if (packet.ack == syncSequence) {
                        // Correct sync message. Connect
                        val packetAge = circularMath.distance(expectedSequence, packet.send)
                        if (isConnected && packetAge <= 0) {
                            Log.d(
                                TAG,
                                "Ignoring correct sync, since we're already connected and the new sync seems to be older. Packet: ${packet.ack}, Expected: $expectedSequence, Last Sync: $syncSequence."
                            )
                        } else {
                            Log.d(
                                TAG,
                                "Valid sync received. Seq: ${packet.ack}. PacketAge: $packetAge, "
                            )
                            updateExpectedSequence(packet.send)
                            isConnected = true
                            syncListener?.syncReceived(packet.send)
                        }
                    } else {
                        Log.d(
                            TAG,
                            "Ignoring sync with unexpected ACK value: ${packet.ack}. We're expecting $syncSequence"
                        )
                    }
                }
                else if (isServer) {
                    isConnected = true
                    sendSync(packet.send)
                    syncListener?.syncReceived(packet.send)
                } else {
                    Log.d(TAG, "Ignoring sync with zero ACK value")
                }
            } else {
                throw AuthenticationFailedException()
            }
        }

        // Verify that we are connected
        if (!isConnected) {
            Log.d(TAG, "receive() returning null")
            return null
        }
        if ((packet.type.toInt() and 1) == 0) {
            // Not a data packet
            when (packet.type.toInt()) {
                24 -> {
                    pingListener?.invoke()
                }

                else -> {
                    // Other packet types are ignored
                }
            }

            Log.d(TAG, "receive() returning null")
            return null
        }
        if ((packet.type.toInt() and 2) != 0) {
            Log.d(TAG, "receive() returning null")
            return null
        }
        if (packet.ack != 0) {
            packetAcknowledged(packet.ack)
        }
        if (packet.send == 0) { /* packet without data */
            Log.d(TAG, "receive() returning null")
            return null
        }
        if (packet.send == expectedSequence) {
            updateExpectedSequence(packet.send)
        } else {
            var packetAge = circularMath.distance(expectedSequence, packet.send)
            if (packetAge > -10 && packetAge <= 0) {
                sendAcknowledge(packet.send)
            }
            Log.d(
                TAG,
                "Wrong sequence in packet - send = ${packet.send}, expected = $expectedSequence"
            )
            Log.d(TAG, "receive() returning null")
            return null
        }
        // First fragment of a message starts a new buffer
        if ((packet.type.toInt() and 8) != 0) {
            packetBuffer.rewind()
        }
        if (packetBuffer.getPosition() + packet.data.size > 0xffff) {
            // Message does not fit in the packet buffer, drop it
            Log.e(
                TAG,
                "Message too large for packet buffer, dropping. Send = ${packet.send}, buffered = ${packetBuffer.getPosition()}, data = ${packet.data.size}"
            )
            packetBuffer.rewind()
            Log.d(TAG, "receive() returning null")
            return null
        }
        packetBuffer.write(packet.data, 0, packet.data.size)

        Log.d(
            TAG,
            "Packet data length = ${packet.size}, type = ${packet.type}, send = ${packet.send}"
        )
        Log.d(TAG, "Packet buffer length = ${packetBuffer.getPosition()}")

        var authSuccess = true

        val message: Message?
        // Message is complete, decode the buffered data
        if ((packet.type.toInt() and 0x10) != 0) {
            val messageDataBytes = packetBuffer.buffer

            val msg = messageFromBytes(messageDataBytes, packetBuffer.getPosition(), packet.deviceID)
            message = msg
            val checksum = msg.calculatedChecksum
            authSuccess = (checksum.value.toInt() == msg.checksum)
        } else {
            message = null
        }

        if (authSuccess == false) {
            Log.e(TAG, "Authentication failed for packet: " + packet.send)
            throw AuthenticationFailedException()
        }

        sendAcknowledge(packet.send)

        if (message == null) Log.d(TAG, "receive() returning null, has partial message")
        else Log.d(TAG, "receive() returning data message")

        return message
    }

    /**
     * Update the internally sequence counter for received data messages.
     */
    fun updateExpectedSequence(sequence: Int) {
        expectedSequence = sequence + 1
        if (expectedSequence > 0xffff) {
            expectedSequence = 1
        }
        receiveWindow.setExpectedSequence(expectedSequence)

        Log.d(TAG, "Updated expectedSeq to $expectedSequence, packet send = $sequence")
    }

    /**
     * Notify connected listener that a packet has been acknowledged.
     */
    fun packetAcknowledged(sequence: Int) {
        packetAcknowledgedHandler?.invoke(sequence)
    }

    /**
     * Notify connected listener that a data packet has been received.
     */
    fun sendAcknowledge(sequence: Int) {
        sendAckHandler?.invoke(sequence)
    }

    /**
     * Notify connected listener that a sync response should be sent.
     */
    fun sendSync(ack: Int) {
        sendSyncHandler?.invoke(ack)
    }

    /**
     * Converts the array bytes to the FLEX message defined by the bytes in the array.
     */
    @Throws(InvalidDataException::class, UnsupportedEncodingException::class)
    private fun messageFromBytes(msgBytes: ByteArray, length: Int, deviceID: Int): Message {
        var uncheckedData = msgBytes

        XXTEA.decrypt(uncheckedData, encryptionKey, length)

        val sb = StringBuilder()
        sb.append("messageFromBytes( {")
        var i = 0
        while (i < uncheckedData.size && i < 50) {
            sb.append(String.format(" %02x", uncheckedData[i].toInt() and 0xff))
            i++
        }
        sb.append(" }, ").append(length).append(", ").append(deviceID).append(" )")
        Log.d(TAG, sb.toString())

        return Message(deviceID, PacketFormatter(uncheckedData, 0))
    }
}
