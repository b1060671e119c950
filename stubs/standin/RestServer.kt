/*
 * Each connection carries one request, which is parsed from raw bytes, recorded, routed by method
 * and query-free path, and answered before the socket closes.
 */
package standin

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Stand-in for the positioning library's REST server (venues, models, affiliations, beacons and mobiles under
 * YooBeeConfiguration.getApiURL()): HTTP/1.1 on 127.0.0.1. Every answer comes from the caller: routes maps
 * "METHOD /path" to a handler of the request; other paths get 404. It records every request. The request target is
 * taken as sent, spaces included (the library leaves iBeacon ids in queries unencoded).
 */
class RestServer : Closeable {
    class Request(val method: String, val target: String, val headers: Map<String, String>, val body: String) {
        val path: String get() = target.substringBefore('?')
        val query: String get() = target.substringAfter('?', "")
    }

    class Response(val status: Int, val body: ByteArray = ByteArray(0)) {
        constructor(status: Int, body: String) : this(status, body.toByteArray())
    }

    private val server = ServerSocket(0, 10, InetAddress.getLoopbackAddress())
    val routes: MutableMap<String, (Request) -> Response> = ConcurrentHashMap()
    val requests: MutableList<Request> = CopyOnWriteArrayList()
    val url: String get() = "http://127.0.0.1:${server.localPort}"

    init {
        thread(isDaemon = true, name = "rest") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true, name = "rest-client") { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) = try {
        socket.use {
            val input = it.getInputStream().buffered()
            val line = readLine(input)
            // Header names are lowercased, and a repeated header keeps only its last value rather
            // than being combined.
            val headers = generateSequence { readLine(input).takeIf { h -> h.isNotEmpty() } }
                .associate { h -> h.substringBefore(':').trim().lowercase() to h.substringAfter(':').trim() }
            // Only a Content-Length body is read; a chunked body, which HTTP/1.1 servers must
            // decode, is left unread.
            val body = ByteArray(headers["content-length"]?.toInt() ?: 0)
            var read = 0
            while (read < body.size) read += input.read(body, read, body.size - read).also { n -> if (n < 0) throw IOException() }
            val request = Request(line.substringBefore(' '), line.substringAfter(' ').substringBeforeLast(' '), headers,
                String(body))
            requests += request
            val response = routes["${request.method} ${request.path}"]?.invoke(request) ?: Response(404)
            it.getOutputStream().apply {
                write(("HTTP/1.1 ${response.status} Stand-in\r\nContent-Length: ${response.body.size}\r\n" +
                    "Connection: close\r\n\r\n").toByteArray())
                write(response.body)
                flush()
            }
        }
    } catch (e: IOException) {
    }

    private fun readLine(input: InputStream): String {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0 || b == '\n'.code) return line.toString(Charsets.UTF_8.name()).trimEnd('\r')
            line.write(b)
        }
    }

    override fun close() = server.close()
}
