/*
 * Reports Wi-Fi state from WifiManager, counting Wi-Fi only with connection info, a nonzero IP and
 * a non-empty SSID. Each read resets and refills the same NetworkContext.
 */
package se.drarezo.flexudp

import android.net.wifi.WifiManager
import javax.inject.Inject

class NetworkContextProvider @Inject constructor(private val wifiManager: WifiManager) {

    private val networkContext: NetworkContext = NetworkContext()

    val currentNetworkContext: NetworkContext
        get() {
            val wi = wifiManager.connectionInfo
            networkContext.isWiFi = false
            networkContext.ssid = null

            if (wi != null && wi.ipAddress != 0) {
                var ssid = wi.ssid
                if (ssid?.isNotEmpty() == true) {
                    networkContext.isWiFi = true
                    // A leading quote drops the first and last characters, so a quoted Home
                    // becomes Home.
                    if (ssid.first() == '"')
                        ssid = ssid.substring(1, ssid.length - 1)

                    networkContext.ssid = ssid
                }
            }

            return networkContext
        }
}
