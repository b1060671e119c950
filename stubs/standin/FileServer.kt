package standin

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for a web server the app fetches files from (app updates): HTTP on 127.0.0.1 serving the bytes its
 * caller hands it by path; any other path gets 404.
 */
class FileServer : Closeable {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val files: MutableMap<String, ByteArray> = ConcurrentHashMap()

    init {
        http.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        http.start()
    }

    fun url(path: String) = "http://127.0.0.1:${http.address.port}$path"

    override fun close() = http.stop(0)
}
