/*
 * Forwards battery state to the server. Once started, the receiver gets ACTION_BATTERY_CHANGED
 * broadcasts, logs each one, and sends voltage, percentage, temperature and a status code as one
 * group of sensor messages through the current FlexClient. Updates that arrive while the client is
 * missing or offline are dropped. start registers on the application context and stop unregisters,
 * so calls must be paired; unregistering a receiver that was never registered throws
 * IllegalArgumentException.
 */
package se.drarezo.pager.client

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.flexudp.messages.GroupMessage
import se.drarezo.flexudp.messages.SensorMessage
import se.drarezo.utils.logging.IBxoLog

@Singleton
class DeviceInfoReporter @Inject internal constructor(val context: Application, val log: IBxoLog, val clientProvider: FlexClientProvider): IStartable {

    private val TAG = "DeviceInfoReporter"

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Absent extras become -1; voltage is in millivolts and temperature in tenths of a
            // degree Celsius, both sent raw.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
            val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)

            log.log(3, TAG, "Battery level is ${level}/${scale}, temp is ${temp}, voltage is ${voltage}, status is ${batteryStatusToText(status)}")

            reportToServer(voltage, level, scale, temp, batteryStatusToInteger(status))

        }
    }

    /**
     * Wire codes: discharging 1, charging 2, not charging 3, full 4, anything else 0.
     */
    private fun batteryStatusToInteger(status: Int): Int {
        return when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> 2
            BatteryManager.BATTERY_STATUS_DISCHARGING -> 1
            BatteryManager.BATTERY_STATUS_FULL -> 4
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> 3
            else -> 0
        }
    }

    /**
     * Used only for the log line.
     */
    private fun batteryStatusToText(status: Int): String {
        return when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
            BatteryManager.BATTERY_STATUS_FULL -> "Full"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "Not Charging"
            else -> "Unknown"
        }
    }

    private fun reportToServer(voltage: Int, level: Int, scale: Int, temp: Int, status: Int) {

        val client = clientProvider.client
        // TODO: Queue messages while offline
        if (client != null && client.isOnline) {
            // Prefix for the sensor names bat0volt, bat0pct, bat0temp and bat0stat.
            val s = "bat0"
            // The percentage multiplies before the integer division to keep precision, e.g. level
            // 3 and scale 4 give 300 / 4 = 75.
            val batmsg = GroupMessage(arrayOf(
                    SensorMessage("${s}volt", voltage),
                    SensorMessage("${s}pct", ((level * 100 / scale))),
                    SensorMessage("${s}temp", temp),
                    SensorMessage("${s}stat", status)
            ))
            // No delivery callback, so there is no retry or confirmation.
            client.sendMessage(batmsg, null)
        }
    }


    override fun stop() {
        context.unregisterReceiver(batteryReceiver)
    }

    override fun start() {
        // Battery-changed is a sticky broadcast, so the receiver also gets the current state right
        // after registering.
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }
}
