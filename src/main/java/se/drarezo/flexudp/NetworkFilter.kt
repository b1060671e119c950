/*
 * Parses a query-string spec such as ssid=Home into key/value pairs and matches NetworkContext
 * values against them.
 */
package se.drarezo.flexudp

import android.net.Uri
import java.util.HashMap

internal class NetworkFilter (uri: Uri) {
    private val values = HashMap<String, String>()
    val ssid: String?
        get() {
            return values["ssid"]
        }

    init {
        for (p in uri.queryParameterNames) {
            uri.getQueryParameter(p)?.let { queryParameter ->
                values[p] = queryParameter
            }
        }
    }

    /**
     * With an ssid key, only Wi-Fi on that exact SSID matches. Without one, only non-Wi-Fi
     * contexts match.
     */
    fun matchesContext(context: NetworkContext): Boolean {
        return if (ssid != null)
            context.isWiFi && ssid == context.ssid
        else
            !context.isWiFi
    }

    companion object {
        fun parse(filterSpec:  String): NetworkFilter {
            // parse the spec as a URI query string
            val uri = Uri.parse("?$filterSpec")
            return NetworkFilter(uri)
        }
    }
}
