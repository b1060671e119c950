package standin

import java.io.Closeable
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the camera video server (HTTP streams, not rebuilt): an HTTP/1.0 server on 127.0.0.1. A path given
 * to mjpeg() streams multipart/x-mixed-replace, one JPEG part per frame its caller hands frame(); a path given to
 * file() answers with those bytes; any other path gets 404. It records each request's head lines.
 */
class VideoServer : Closeable {
    private val socket = ServerSocket(0, 16, InetAddress.getLoopbackAddress())
    private val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    private val viewers = ConcurrentHashMap<String, MutableList<OutputStream>>()
    /** Request and header lines of every request, in order of arrival. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val port: Int get() = socket.localPort

    init {
        Thread(::acceptLoop, "VideoServer").apply { isDaemon = true }.start()
    }

    fun file(path: String, contentType: String, body: ByteArray) {
        files[path] = contentType to body
    }

    fun mjpeg(path: String) {
        viewers.putIfAbsent(path, CopyOnWriteArrayList())
    }

    /** How many clients watch the stream at path. */
    fun viewers(path: String): Int = viewers[path]?.size ?: 0

    /** Sends a JPEG frame to every client watching the stream at path; clients gone away are dropped. */
    fun frame(path: String, jpeg: ByteArray) {
        val list = viewers.getValue(path)
        for (out in list) {
            try {
                out.write("Content-Type: image/jpeg\r\nContent-Length: ${jpeg.size}\r\n\r\n".toByteArray())
                out.write(jpeg)
                out.write("\r\n--$BOUNDARY\r\n".toByteArray())
                out.flush()
            } catch (e: IOException) {
                list.remove(out)
            }
        }
    }

    private fun acceptLoop() {
        while (!socket.isClosed) {
            val client = try {
                socket.accept()
            } catch (e: IOException) {
                return
            }
            Thread { serve(client) }.apply { isDaemon = true }.start()
        }
    }

    private fun serve(client: Socket) {
        val reader = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val head = generateSequence { reader.readLine()?.takeIf { it.isNotEmpty() } }.toList()
        requests.addAll(head)
        val path = head.firstOrNull()?.split(' ')?.getOrNull(1)
        val out = client.getOutputStream()
        val file = files[path]
        val stream = viewers[path]
        when {
            file != null -> {
                out.write("HTTP/1.0 200 OK\r\nContent-Type: ${file.first}\r\nContent-Length: ${file.second.size}\r\n\r\n"
                    .toByteArray())
                out.write(file.second)
                client.close()
            }
            stream != null -> {
                out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=$BOUNDARY\r\n\r\n--$BOUNDARY\r\n"
                    .toByteArray())
                out.flush()
                stream.add(out)
            }
            else -> {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
                client.close()
            }
        }
    }

    override fun close() {
        socket.close()
        viewers.values.flatten().forEach { runCatching { it.close() } }
    }

    companion object {
        private const val BOUNDARY = "frame"
    }
}
