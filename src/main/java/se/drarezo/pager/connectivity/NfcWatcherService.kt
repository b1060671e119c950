/*
 * Watches whether NFC is switched on and, while the "checkNfc" preference is true, raises or
 * removes a local alarm in LocalAlarmService to match. start hands a preference listener to
 * SettingsMonitor, and each setup call either schedules the periodic check and registers a
 * receiver for adapter state broadcasts, or unregisters that receiver. Both the timer and the
 * receiver run the same checkNfc callback, which calls setNotification or clearNotification. Those
 * two share reportedStatus, so each intent is sent only when the reported state changes. stop
 * tears all of this down and clears the alarm.
 */
package se.drarezo.pager.connectivity

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Parcelable

import javax.inject.Inject
import javax.inject.Singleton

import se.drarezo.pager.R
import se.drarezo.pager.client.IStartable
import se.drarezo.pager.client.LocalAlarmService
import se.drarezo.pager.client.NoticeSendingService
import se.drarezo.pager.models.MenuItemModel
import se.drarezo.utils.android.NfcSettingsHelper
import se.drarezo.utils.android.SettingsMonitor
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService

@Singleton
class NfcWatcherService
@Inject
constructor(
    private val heartbeatService: ISchedulerService,
    private val context: Application,
    private val bxoLog: IBxoLog,
    private val settingsMonitor: SettingsMonitor,
) : IStartable {

    private val TAG = "NfcWatcher"
    // Milliseconds between periodic checks (120000 ms is two minutes); used both as the first
    // delay and as the value each check returns to the scheduler.
    private val INTERVAL: Long = 120000
    // Handle returned by settingsMonitor.usePrefs, kept only so stop can pass it to release.
    private var settingsListener: Any? = null
    // Tracks registration so unregisterReceiver is never called for a receiver that is not
    // registered, which Android rejects with an exception.
    private var isReceiverRegistered = false

    private val receiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                bxoLog.log(3, TAG, "NFC Adapter state changed")
                // Runs a check at once rather than waiting up to INTERVAL for the next scheduled
                // one.
                checkNfc.schedulerCallback()
            }
        }

    enum class ReportStatus {
        Enabled,
        Disabled,
        Unknown,
    }

    // Starts as Unknown so the first check always sends either the add or the delete intent,
    // whichever matches the current NFC setting.
    private var reportedStatus: ReportStatus = ReportStatus.Unknown

    private val checkNfc =
        object : ISchedulerService.Callback {
            override fun schedulerCallback(): Long {
                if (NfcSettingsHelper.isNfcEnabled(context)) {
                    clearNotification()
                } else {
                    setNotification()
                }
                return INTERVAL
            }

            override fun getTag(): String {
                return TAG
            }
        }

    private val ALARM_ID: Int = LocalAlarmService.LOCAL_ALARM_ID_NFC

    override fun start() {
        settingsListener =
            settingsMonitor.usePrefs(arrayOf("checkNfc")) { prefs: SharedPreferences ->
                setup(prefs = prefs)
            }
    }

    override fun stop() {
        heartbeatService.unschedule(checkNfc)
        settingsMonitor.release(settingsListener)
        if (isReceiverRegistered) {
            context.unregisterReceiver(receiver)
            isReceiverRegistered = false
        }

        clearNotification()
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun setup(prefs: SharedPreferences) {
        // Clears any earlier schedule, so each preference change starts from none whether checking
        // is now on or off.
        heartbeatService.unschedule(checkNfc)
        if (prefs.getBoolean("checkNfc", false)) {
            bxoLog.log(3, TAG, "NFC status checking enabled")
            heartbeatService.scheduleAsync(checkNfc, INTERVAL)
            val filter = IntentFilter()
            filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            context.registerReceiver(receiver, filter)
            isReceiverRegistered = true
        } else {
            bxoLog.log(3, TAG, "NFC status checking disabled")
            if (isReceiverRegistered) {
                context.unregisterReceiver(receiver)
                isReceiverRegistered = false
            }
        }
    }

    fun setNotification() {
        // Skips when Disabled was already reported, so the warning and alarm go out once per
        // switch-off rather than on every two-minute check.
        if (reportedStatus != ReportStatus.Disabled) {
            bxoLog.log(4, TAG, "NFC is disabled by Android settings, activating local alarm.")

            NoticeSendingService.sendWarning(context, "User switched off NFC", null)

            val buttons = MenuItemModel()
            buttons.setText(context.getString(R.string.local_alarm_nfc_disabled_menu).toString())
            buttons.setIntent(NfcSettingsHelper.getNfcSettingsIntent(context))

            val litIntent =
                Intent(
                    "se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM",
                    Uri.EMPTY,
                    context,
                    LocalAlarmService::class.java,
                )
            litIntent.putExtra("top", context.getString(R.string.local_alarm_nfc_disabled))
            litIntent.putExtra(
                "bottom",
                context.getString(R.string.local_alarm_nfc_disabled_description),
            )
            litIntent.putExtra("options", arrayOf<Parcelable>(buttons))
            litIntent.putExtra("layout", "bottomDetail")
            litIntent.putExtra("icon", "\uE000")
            // Uses ALARM_ID, the same id that clearNotification puts in its delete intent.
            litIntent.putExtra("id", ALARM_ID)
            context.startService(litIntent)
            reportedStatus = ReportStatus.Disabled
        }
    }

    fun clearNotification() {
        // Mirrors the guard in setNotification; on stop this sends the delete intent unless
        // Enabled was the last state reported.
        if (reportedStatus != ReportStatus.Enabled) {
            bxoLog.log(2, TAG, "NFC is enabled, clearing local alarm.")

            NoticeSendingService.sendDebug(context, "User switched on NFC", null)
            val cancelIntent =
                Intent(
                    "se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM",
                    Uri.EMPTY,
                    context,
                    LocalAlarmService::class.java,
                )
            cancelIntent.putExtra("id", ALARM_ID)
            context.startService(cancelIntent)

            reportedStatus = ReportStatus.Enabled
        }
    }
}
