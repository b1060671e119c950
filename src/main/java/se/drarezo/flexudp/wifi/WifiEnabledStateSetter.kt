/*
 * Turns Wi-Fi on or off through the injected WifiManager, and only calls setWifiEnabled when the
 * current state points the other way.
 */
package se.drarezo.flexudp.wifi

import android.net.wifi.WifiManager

import javax.inject.Inject

open class WifiEnabledStateSetter @Inject constructor(
    private val wifiManager: WifiManager
) {
    open fun setIsEnabled(isEnabled: Boolean) {
        val state = wifiManager.wifiState
        if (isEnabled) {
            // A radio that is already disabling counts as off and is turned back on, while one
            // that is already enabling is left alone.
            if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) {
                @Suppress("DEPRECATION")
                wifiManager.setWifiEnabled(true)
            }
        } else {
            if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING) {
                @Suppress("DEPRECATION")
                wifiManager.setWifiEnabled(false)
            }
        }
    }
}
