/*
 * Watches whether device location is on and adds or deletes a local alarm through
 * LocalAlarmService to match. It follows the same pattern as the Bluetooth watcher: a two-minute
 * scheduled check plus an immediate check on each location mode broadcast, both running checkLoc.
 * reportedStatus lets setNotification and clearNotification act only when the state changes. It is
 * switched by the enableBleCheck preference, the same key the Bluetooth watcher reads, so one
 * setting turns both checks on or off.
 */
package se.drarezo.pager.connectivity

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.Settings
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
class LocationModeWatcherService @Inject constructor(
    private val heartbeatService: ISchedulerService,
    private val context: Application,
    private val bxoLog: IBxoLog,
    private val settingsMonitor: SettingsMonitor,
    private val locationManager: LocationManager
) : IStartable {
    private val TAG: String = "LocModeWatcher"
    /**
     * 120000 ms between checks. checkLoc also returns this value to the scheduler.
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
                "Location Mode changed"
            )

            // Checks immediately on a mode broadcast instead of waiting for the next scheduled
            // run.
            checkLoc.schedulerCallback()
        }
    }

    enum class ReportStatus {
        Enabled,
        Disabled,
        Unknown
    }

    /**
     * Starts as Unknown, so the first check always sends either an add or a delete, then settles
     * to Enabled or Disabled.
     */
    private var reportedStatus: ReportStatus = ReportStatus.Unknown

    private val checkLoc = object : ISchedulerService.Callback {
        override fun getTag(): String {
            return TAG
        }

        override fun schedulerCallback(): Long {
            if (isLocationEnabled()) {
                clearNotification()
            } else {
                setNotification()
            }

            // Returns INTERVAL on every run, whatever the location state.
            return INTERVAL
        }
    }

    override fun start() {
        // The key is enableBleCheck, not a location-specific one.
        settingsListener = settingsMonitor.usePrefs(arrayOf(
            "enableBleCheck")) { prefs -> setup(prefs) }
    }

    override fun stop() {
        heartbeatService.unschedule(checkLoc)
        settingsMonitor.release(settingsListener)
        if (isReceiverRegistered) {
            context.unregisterReceiver(receiver)
            isReceiverRegistered = false
        }
        // Leaves reportedStatus as Enabled, so after a restart the first check with location off
        // raises the alarm again.
        clearNotification()
    }

    private fun isLocationEnabled(): Boolean {
        // LocationManager.isLocationEnabled exists from API 28. Older versions read the secure
        // setting instead.
        if (Build.VERSION.SDK_INT >= 28) {
            return locationManager.isLocationEnabled
        }
        else {
           try {
               val locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE);
               // LOCATION_MODE_OFF is 0, so any other mode counts as enabled.
               return locationMode != 0
           }
           catch (ex: Settings.SettingNotFoundException) {
               // If the setting is missing, the method falls through and returns false. Location
               // is then treated as off and the alarm is raised.
               ex.printStackTrace()
           }

            return false
        }
    }

    private fun setup(prefs: SharedPreferences) {
        // Unscheduling first keeps repeated setup calls from stacking several schedules of
        // checkLoc.
        heartbeatService.unschedule(checkLoc);

        if (prefs.getBoolean("enableBleCheck", false)) {

            bxoLog.log(Log.DEBUG, TAG, "Location mode checking enabled")
            heartbeatService.scheduleAsync(checkLoc, INTERVAL)

            val filter = IntentFilter(LocationManager.MODE_CHANGED_ACTION)
            context.registerReceiver(receiver, filter)
            isReceiverRegistered = true
        }
        else {
            bxoLog.log(Log.DEBUG, TAG, "Location mode checking disabled")

            if (isReceiverRegistered) {
                context.unregisterReceiver(receiver)
                isReceiverRegistered = false
            }
            // Only withdraws an alarm this watcher raised. Unknown or Enabled leaves the alarm
            // state alone.
            if (reportedStatus == ReportStatus.Disabled) clearNotification()
        }
    }

    private val ALARM_ID = LocalAlarmService.LOCAL_ALARM_ID_LOC

    fun setNotification() {
        if (reportedStatus != ReportStatus.Disabled) {
            bxoLog.log(
                Log.INFO,
                TAG,
                "Location is disabled by Android settings, activating local alarm."
            )
            NoticeSendingService.sendWarning(context, "User switched off Location", null)

            // Adds the alarm under ALARM_ID. clearNotification later deletes it by the same id.
            val localAlarm = Intent("se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM", Uri.EMPTY, context, LocalAlarmService::class.java)

            // A single menu entry whose intent opens the system location settings.
            val openLocationSettings = MenuItemModel()
            openLocationSettings.text = context.getString(R.string.local_alarm_location_disabled_menu)
            openLocationSettings.intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

            localAlarm.putExtra("top", context.getString(R.string.local_alarm_location_disabled))
            localAlarm.putExtra("bottom", context.getString(R.string.local_alarm_location_disabled_description))
            localAlarm.putExtra("options", arrayOf<Parcelable>(openLocationSettings))
            localAlarm.putExtra("layout", "bottomDetail")
            localAlarm.putExtra("icon", "\uE000")
            localAlarm.putExtra("id", ALARM_ID)

            context.startService(localAlarm)

            reportedStatus = ReportStatus.Disabled
        }
    }

    fun clearNotification() {
        if (reportedStatus != ReportStatus.Enabled) {
            bxoLog.log(Log.VERBOSE, TAG, "Location is enabled, clearing local alarm.")
            NoticeSendingService.sendDebug(context, "User switched on Location", null)

            val intent = Intent("se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM", Uri.EMPTY, context, LocalAlarmService::class.java)
            intent.putExtra("id", ALARM_ID)
            context.startService(intent)

            reportedStatus = ReportStatus.Enabled
        }
    }
}
