/*
 * Singleton reporting whether the device is busy in a call (an app-set SIP flag or an off-hook
 * telephony call) and whether it is charging, which reads false below Android M.
 */
package se.drarezo.pager.client

import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApplicationActivityContext @Inject constructor(private val telephonyManager: TelephonyManager, private val batteryManager: BatteryManager) {

    var isInSipCall: Boolean = false
    
    val isInCall: Boolean
        get() {
            return isInSipCall || telephonyManager.callState == TelephonyManager.CALL_STATE_OFFHOOK
        }

    val isCharging: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { batteryManager.isCharging } else { false }
}
