package standin

import se.drarezo.pager.provisioning.PacketDecoder
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the LAN discovery server (a server that provisions pagers, not rebuilt): UDP on 127.0.0.1, speaking
 * FF 00 00 00 + "Key:Value" lines. It answers each DiscoveryRequest with a DiscoveryResponse whose VerificationCode
 * is the one the request carries if this server gave it out, else a new one; [provision] sends a ProvisioningRequest
 * to the client that asked last, as the server does once the user enters the shown code there.
 */
class DiscoveryServer : Closeable {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
    private val codes = HashSet<String>()
    @Volatile private var client: SocketAddress? = null

    /** The key-value pairs of each request received, in order. */
    val requests: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    /** Off: requests are recorded but not answered. */
    @Volatile var answering = true

    val port: Int get() = socket.localPort

    init {
        Thread(::receiveLoop, "DiscoveryServer").apply { isDaemon = true }.start()
    }

    fun provision(fields: Map<String, String>) = send(client!!, mapOf("Type" to "ProvisioningRequest") + fields)

    private fun receiveLoop() {
        val buffer = ByteArray(1500)
        while (!socket.isClosed) {
            val datagram = DatagramPacket(buffer, buffer.size)
            try {
                socket.receive(datagram)
            } catch (e: Exception) {
                return
            }
            if (datagram.length < 4 || buffer[0] != 0xFF.toByte() || buffer[1].toInt() or buffer[2].toInt() or buffer[3].toInt() != 0) continue
            val request = PacketDecoder.DecodeKeyValuePairs(buffer, datagram.length)
            requests.add(request)
            if (!answering || request["Type"] != "DiscoveryRequest") continue
            client = datagram.socketAddress
            val code = request["VerificationCode"]?.takeIf { it in codes } ?: "%06d".format((0..999999).random())
            codes.add(code)
            send(datagram.socketAddress, mapOf("Type" to "DiscoveryResponse", "VerificationCode" to code))
        }
    }

    private fun send(to: SocketAddress, fields: Map<String, String>) {
        val bytes = byteArrayOf(-1, 0, 0, 0) + fields.entries.joinToString("\n") { "${it.key}:${it.value}" }.toByteArray()
        socket.send(DatagramPacket(bytes, bytes.size, to))
    }

    override fun close() = socket.close()
}
