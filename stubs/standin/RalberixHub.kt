package standin

import org.json.JSONObject
import java.io.Closeable
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

/**
 * Stand-in for the Ralberix hub that HubConnection streams measurements to: a TLS server on 127.0.0.1 whose key is
 * the one in the run's trust store (javax.net.ssl.trustStore, made by the build with keytool). It reads the
 * length-prefixed preamble JSON, answers {"status":200,"mobile-id":N} when its oauth-token is the expected one (else
 * {"status":401} and closes), then reads length-prefixed measurement packets and acks each with one byte.
 */
class RalberixHub(private val token: String, private val mobileId: Long = 77) : Closeable {
    private val server: ServerSocket

    /** Preamble JSON texts, one per connection. */
    val preambles: MutableList<String> = CopyOnWriteArrayList()
    /** Measurement packets as sent, with their 2-byte length prefix. */
    val packets: MutableList<ByteArray> = CopyOnWriteArrayList()

    val port: Int get() = server.localPort

    init {
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keys.load(it, password) }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val context = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        server = context.serverSocketFactory.createServerSocket(0, 5, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "hub") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true, name = "hub-client") { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) = try {
        socket.use {
            val input = DataInputStream(it.getInputStream())
            val output = it.getOutputStream()
            val preamble = ByteArray(input.readInt()).also { b -> input.readFully(b) }.toString(Charsets.UTF_8)
            preambles += preamble
            val allowed = JSONObject(preamble).optString("oauth-token") == token
            val reply = (if (allowed) """{"status":200,"mobile-id":$mobileId}""" else """{"status":401}""").toByteArray()
            output.write(ByteBuffer.allocate(reply.size + 4).putInt(reply.size).put(reply).array())
            output.flush()
            while (allowed) {
                val size = input.readUnsignedShort()
                val packet = ByteBuffer.allocate(size + 2).putShort(size.toShort())
                input.readFully(packet.array(), 2, size)
                packets += packet.array()
                output.write(packet.get(2).toInt())
                output.flush()
            }
        }
    } catch (e: IOException) {
    }

    override fun close() = server.close()
}
