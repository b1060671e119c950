package standin

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the server that receives uploaded logs (HTTP, not rebuilt): on 127.0.0.1 it answers every request
 * with 200 and records its method, Content-Type and body.
 */
class LogServer : Closeable {
    class Upload(val method: String, val contentType: String?, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val uploads: MutableList<Upload> = CopyOnWriteArrayList()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            uploads.add(Upload(exchange.requestMethod, exchange.requestHeaders.getFirst("Content-Type"),
                String(exchange.requestBody.readBytes(), Charsets.UTF_8)))
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
