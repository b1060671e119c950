/*
 * Watches whether the Bluetooth adapter is on while the enableBleCheck preference is true, and
 * adds or deletes a local alarm through LocalAlarmService to match. Checks run every two minutes
 * from the scheduler, and also at once on each adapter state broadcast; both paths go through
 * checkBle. reportedStatus remembers the last state acted on, so setNotification and
 * clearNotification only act on a change and send one notice per transition. start hooks the
 * preference to setup, and stop undoes the schedule, the preference listener and the receiver.
 */
package se.drarezo.pager.connectivity

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Parcelable
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.pager.R
import se.drarezo.pager.client.IStartable
import se.drarezo.pager.client.LocalAlarmService
import se.drarezo.pager.client.NoticeSendingService
import se.drarezo.pager.models.MenuItemModel
import se.drarezo.utils.android.SettingsMonitor
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService

@Singleton
class BluetoothWatcherService @Inject constructor(
    private val heartbeatService: ISchedulerService,
    private val context: Application,
    private val bxoLog: IBxoLog,
    private val settingsMonitor: SettingsMonitor,
    private val bluetoothManager: BluetoothManager
) : IStartable {
    private val TAG: String = "BleWatcher"
    /**
     * 120000 ms between checks. checkBle also returns this value to the scheduler.
     */
    private val INTERVAL: Long = 2 * 60 * 1000 // 2 minutes
    private var settingsListener: Any? = null
    /**
     * Ensures unregisterReceiver is only called for a registered receiver, since Android throws
     * for one that is not registered.
     */
    private var isReceiverRegistered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            bxoLog.log(
                Log.DEBUG,
                TAG,
                "Bluetooth Adapter state changed"
            )

            // Runs the scheduled check right away instead of waiting up to two minutes for the
            // next tick.
            checkBle.schedulerCallback()
        }
    }

    enum class ReportStatus {
        Enabled,
        Disabled,
        Unknown
    }

    /**
     * Starts as Unknown, so the first check always acts. For example, with the adapter on: Unknown
     * leads clearNotification to send a delete and set Enabled, and later checks with the adapter
     * still on do nothing.
     */
    private var reportedStatus: ReportStatus = ReportStatus.Unknown

    private val checkBle = object : ISchedulerService.Callback {
        override fun getTag(): String {
            return TAG
        }

        override fun schedulerCallback(): Long {
            val btAdapter = bluetoothManager.adapter

            if (btAdapter.isEnabled) {
                clearNotification()
            } else {
                setNotification()
            }

            // Returns INTERVAL on every run, whatever the adapter state.
            return INTERVAL
        }
    }

    override fun start() {
        settingsListener = settingsMonitor.usePrefs(arrayOf(
            "enableBleCheck")) { prefs -> setup(prefs) }
    }

    override fun stop() {
        heartbeatService.unschedule(checkBle)
        settingsMonitor.release(settingsListener)
        if (isReceiverRegistered) {
            context.unregisterReceiver(receiver)
            isReceiverRegistered = false
        }
        // Leaves reportedStatus as Enabled, so after a restart the first check with Bluetooth off
        // raises the alarm again.
        clearNotification()
    }

    private fun setup(prefs: SharedPreferences) {
        // Unscheduling first keeps repeated setup calls from stacking several schedules of
        // checkBle.
        heartbeatService.unschedule(checkBle);

        if (prefs.getBoolean("enableBleCheck", false)) {
            bxoLog.log(Log.DEBUG, TAG, "Bluetooth status checking enabled")
            heartbeatService.scheduleAsync(checkBle, INTERVAL)

            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.registerReceiver(receiver, filter)
            isReceiverRegistered = true
        }
        else {
            bxoLog.log(Log.DEBUG, TAG, "Bluetooth status checking disabled")
            if (isReceiverRegistered) {
                context.unregisterReceiver(receiver)
                isReceiverRegistered = false
            }
            // Only withdraws an alarm this watcher raised. Unknown or Enabled leaves the alarm
            // state alone.
            if (reportedStatus == ReportStatus.Disabled) clearNotification()
        }
    }

    private val ALARM_ID = LocalAlarmService.LOCAL_ALARM_ID_BLE

    fun setNotification() {
        if (reportedStatus != ReportStatus.Disabled) {
            bxoLog.log(
                Log.INFO,
                TAG,
                "Bluetooth is disabled by Android settings, activating local alarm."
            )
            NoticeSendingService.sendWarning(context, "User switched off Bluetooth", null)

            // Adds the alarm under ALARM_ID. clearNotification later deletes it by the same id.
            val localAlarm = Intent("se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM", Uri.EMPTY, context, LocalAlarmService::class.java)

            // A single menu entry whose intent asks the system to turn Bluetooth on.
            val openBtSettings = MenuItemModel()
            openBtSettings.text = context.getString(R.string.local_alarm_bluetooth_disabled_menu)
            openBtSettings.intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

            localAlarm.putExtra("top", context.getString(R.string.local_alarm_bluetooth_disabled))
            localAlarm.putExtra("bottom", context.getString(R.string.local_alarm_bluetooth_disabled_description))
            localAlarm.putExtra("options", arrayOf<Parcelable>(openBtSettings))
            localAlarm.putExtra("layout", "bottomDetail")
            localAlarm.putExtra("icon", "\uE000")
            localAlarm.putExtra("id", ALARM_ID)

            context.startService(localAlarm)

            reportedStatus = ReportStatus.Disabled
        }
    }

    fun clearNotification() {
        if (reportedStatus != ReportStatus.Enabled) {
            bxoLog.log(Log.VERBOSE, TAG, "Bluetooth is enabled, clearing local alarm.")
            NoticeSendingService.sendDebug(context, "User switched on Bluetooth", null)

            val intent = Intent("se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM", Uri.EMPTY, context, LocalAlarmService::class.java)
            intent.putExtra("id", ALARM_ID)
            context.startService(intent)

            reportedStatus = ReportStatus.Enabled
        }
    }
}
