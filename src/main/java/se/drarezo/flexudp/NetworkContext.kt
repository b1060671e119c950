/*
 * Mutable Wi-Fi flag and SSID pair with a readable toString.
 */
package se.drarezo.flexudp

class NetworkContext {
    var isWiFi: Boolean = false
    var ssid: String? = null

    override fun toString(): String {
        return "{isWiFi=$isWiFi, ssid='$ssid\'}"
    }
}
