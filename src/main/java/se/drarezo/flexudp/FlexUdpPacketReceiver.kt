/*
 * Filters and decodes datagrams from a FlexUdpSocket while the listener is registered, from start
 * until stop. recognizesPacket accepts a packet only if it is long enough, comes from the accepted
 * source address when one is set, and has a known leading byte. handlePacket passes packets whose
 * first byte is 0xFF to the proxy handler. It passes all others through the deserializer and
 * formatter to the dispatcher. Each caught failure is logged, and all but a null pointer are also
 * reported as text through errorCallback.
 */
package se.drarezo.flexudp

import android.util.Log

import java.io.UnsupportedEncodingException
import java.net.DatagramPacket
import java.net.InetAddress

import javax.inject.Singleton

import se.drarezo.flexudp.base.Message
import se.drarezo.flexudp.messages.MessageFormatter
import se.drarezo.flexudp.messages.MessageParsingException

@Singleton
internal class FlexUdpPacketReceiver(private val flexSocket: FlexUdpSocket, private val deserializer: MessageDeserializer, val proxyHandler: ProxyResponseHandler) {
    var errorCallback: ((String) -> Unit)? = null
    private val TAG = "FlexUdpPacketReceiver"
    private val formatter = MessageFormatter()
    /**
     * When null, any source address is accepted; once set, recognizesPacket rejects packets from
     * every other address.
     */
    private var acceptedAddress: InetAddress? = null
    private var messageDispatcher: FlexUdpMessageDispatcher? = null
    private var message: Message? = null

    val expectedSequence: Int
        get() = deserializer.expectedSequence

    fun setRemoteAddress(remoteAddress: InetAddress) {
        acceptedAddress = remoteAddress
    }

    /**
     * Must be set before packets reach handlePacket, because the dispatch uses !!. The resulting
     * NullPointerException is only logged, so decoded messages would be lost silently.
     */
    fun setMessageDispatcher(messageDispatcher: FlexUdpMessageDispatcher) {
        this.messageDispatcher = messageDispatcher
    }

    fun start() {
        flexSocket.addListener(listener)
    }

    fun stop() {
        flexSocket.removeListener(listener)
    }

    private val listener = object : IFlexUdpSocketListener {
        override fun handlePacket(packet: DatagramPacket) {
            try {
                // 255.toByte() is 0xFF. Such packets go to the proxy handler as the whole backing
                // array, not trimmed to packet.length.
                if (packet.data[0] == 255.toByte()) {
                    Log.d(TAG, "$this handling proxy packet.")
                    proxyHandler.parseResponse(packet.data)
                } else {
                    // One datagram may give several messages. The formatter expands each one's
                    // tags into a list of messages, and each is dispatched in order.
                    deserializer.receive(packet.data, packet.length)
                            .forEach { message -> formatter.getMessages(message.tags).forEach { m -> messageDispatcher!!.dispatchMessage(m) } }
                }
            } catch (e: AuthenticationFailedException) {
                Log.e(TAG, "AUTHENTICATION FAILED")
                errorCallback?.invoke("Authentication Failed")
            } catch (e: InvalidDataException) {
                Log.e(TAG, e.toString())
                errorCallback?.invoke("Invalid data received")
            } catch (e: ArrayIndexOutOfBoundsException) {
                Log.e(TAG, e.toString())
                errorCallback?.invoke("ArrayIndexOutOfBoundsException")
            } catch (e: NullPointerException) {
                Log.e(TAG, e.toString())
            } catch (e: MessageParsingException) {
                Log.e(TAG, e.toString())
                errorCallback?.invoke(e.toString())
            } catch (e: ClassCastException) {
                Log.e(TAG, e.toString())
                errorCallback?.invoke("ClassCastException")
            } catch (e: UnsupportedEncodingException) {
                Log.e(TAG, e.toString())
                errorCallback?.invoke("UnsupportedEncodingException")
            }
        }

        override fun recognizesPacket(packet: DatagramPacket): Boolean {
            // Packets shorter than four bytes are refused before any byte is read, so the data[1]
            // checks below stay inside the datagram.
            if (packet.length < 4) return false

            val address = acceptedAddress
            if (address != null) {
                if (address != packet.address) {
                    Log.i(TAG, "Packet blocked because it had an unexpected source address: ${packet.address.toString()}, expected: ${address.toString()}")
                    return false
                }
            }
            // A clear high bit (first byte 0x00 to 0x7F) marks an ordinary packet, which is
            // accepted whatever the second byte is.
            if ((packet.data[0].toInt() and 0x80) == 0) {
                return true
            }
            if (packet.data[0] == 255.toByte() && packet.data[1] == 1.toByte()) {
                return true
            }
            // 0xFF followed by 3 is refused without a warning, unlike other unknown prefixes such
            // as 0xFF 2 or 0x80.
            if (packet.data[0] == 255.toByte() && packet.data[1] == 3.toByte()) {
                return false
            }
            Log.w(TAG, "Unidentified packet: ${packet.data[0]}, ${packet.data[1]}")
            return false
        }
    }

}
