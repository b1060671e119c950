/*
 * Applies or reports pager configuration from a ConfigMessage. A write command stores the received
 * menu items and site text in the pager state and copies each flag, number and string into the
 * default shared preferences. The update helpers write a key to one shared editor only when its
 * value differs from the stored one, and tell the settings monitor which key changed. After one
 * commit, the settings monitor and user interface are notified. A login-flag or inactivity-timer
 * change also restarts the inactivity timer. A read command instead sends a ConfigMessage
 * describing the app and device back through the flex client.
 */
package se.drarezo.pager.client.messages

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log

import javax.inject.Inject

import se.drarezo.flexudp.FlexClient
import se.drarezo.flexudp.messages.ConfigMessage
import se.drarezo.flexudp.messages.FlexMessage
import se.drarezo.flexudp.messages.RouteMessage
import se.drarezo.pager.client.FlexClientProvider
import se.drarezo.pager.client.OptionsJsonWriter
import se.drarezo.pager.client.PagerStateProvider
import se.drarezo.pager.client.SessionTimeoutIntentService
import se.drarezo.pager.client.UserInterfaceUpdater
import se.drarezo.utils.android.HardwareIdGetter
import se.drarezo.utils.android.SettingsMonitor
import se.drarezo.utils.android.VersionGetter
import se.drarezo.utils.logging.IBxoLog

/**
 * Gets all its collaborators by injection; the pager state provider goes to the base class, which
 * exposes pagerState.
 */
class ConfigFlexMessageHandler @Inject constructor(pagerStateProvider: PagerStateProvider,
                                                   private val uiUpdater: UserInterfaceUpdater,
                                                   private val flexClientProvider: FlexClientProvider,
                                                   private val context: Application,
                                                   private val log: IBxoLog,
                                                   private val settingsMonitor: SettingsMonitor) :
    AbstractFlexMessageHandler(pagerStateProvider) {

    private val TAG = "ConfigHandler"
    /**
     * The same preferences instance is both read for comparison by the update helpers and edited
     * here.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The read field picks the branch: false writes the received settings locally, true replies
     * with this device's settings.
     */
    override fun handleMessage(message: FlexMessage) {
        // A message of any other type throws ClassCastException here.
        val cMsg = message as ConfigMessage
        if ( !cMsg.read ) {
            log.log(Log.VERBOSE, TAG, "Write config command received")
            // Becomes true only if the login flag or the inactivity timer actually changed, and
            // decides whether the timer is reset after commit.
            var reportInactivityTimerChange = false
            // Update local settings with received settings.
            val itemsJson = OptionsJsonWriter.serializeOptionsFromConfigMessage(cMsg)
            // A null serialization clears the stored menu items instead of keeping old ones.
            if (itemsJson != null) {
                pagerState.menuItems = itemsJson
            } else {
                // Reset menu items.
                pagerState.menuItems = ""
            }
            pagerState.siteText = cMsg.siteText
            // Modifications are collected in the editor and reported to the settings monitor before committing.
            val editor = prefs.edit()
            // A flags value of -1 leaves the flag settings untouched.
            val flags: Int = cMsg.flags
            if (flags != -1) {
                log.log(1, TAG, "Setting flags: $flags")
                // Each preference gets the state of its own bit: it is true when that bit is set
                // in flags, false when clear.
                updateFlag(editor, "enableAlarmButton", flags, ConfigMessage.FLAG_ONSCREEN_ALARM)
                updateFlag(editor, "enablePowerKeyAlarm", flags, ConfigMessage.FLAG_POWERKEY_ALARM)
                updateFlag(editor, "popup", flags, ConfigMessage.FLAG_POPUP)
                updateFlag(editor, "fullscreen", flags, ConfigMessage.FLAG_FULLSCREEN)
                updateFlag(editor, "disableKeyGuard", flags, ConfigMessage.FLAG_DISABLE_KEYGUARD)
                updateFlag(editor, "lockKeypad", flags, ConfigMessage.FLAG_DISABLE_KEYPAD)
                updateFlag(editor, "autostart", flags, ConfigMessage.FLAG_AUTOSTART)
                updateFlag(editor, "lockWiFi", flags, ConfigMessage.FLAG_WIFI_LOCK)
                updateFlag(editor, "smsRelayEnabled", flags, ConfigMessage.FLAG_SMS_RELAY)
                updateFlag(editor, "enableDebugMode", flags, ConfigMessage.FLAG_DEBUG_MODE)
                updateFlag(editor, "checkNfc", flags, ConfigMessage.FLAG_NFC_CHECK)
                updateFlag(editor, "enableBleScanner", flags, ConfigMessage.FLAG_BLE_SCANNER)
                updateFlag(editor, "enableWifiFallback", flags, ConfigMessage.FLAG_WIFI_FALLBACK)
                updateFlag(editor, "enableWifiRoamAssist", flags, ConfigMessage.FLAG_WIFI_ROAM_ASSIST)
                updateFlag(editor, "enableSilentCharging", flags, ConfigMessage.FLAG_SILENT_CHARGING)
                updateFlag(editor, "enableAutoAlarm", flags, ConfigMessage.FLAG_AUTO_ALARM)
                updateFlag(editor, "enableBleCheck", flags, ConfigMessage.FLAG_ENABLE_BLE_CHECK)
                updateFlag(editor, "enableMuteDuringCall", flags, ConfigMessage.FLAG_MUTE_DURING_CALL)
                updateFlag(editor, "enableNotifications", flags, ConfigMessage.FLAG_USE_NOTIFICATIONS)
                // The non-short-circuit or still calls updateFlag when the variable is already
                // true, so the login flag is always written if it changed.
                reportInactivityTimerChange = reportInactivityTimerChange or updateFlag(editor, "isLoggedIn", flags, ConfigMessage.FLAG_IS_LOGGED_IN)
            }
            // A missing fontSizeDp throws NullPointerException; a nonzero value takes priority
            // over the legacy fontSize.
            val fontSizeDp: Byte = cMsg.fontSizeDp ?: throw NullPointerException()
            if (fontSizeDp.toInt() != 0) {
                log.log(1, TAG, "Setting font size: ${fontSizeDp}")
                updateInt(editor, "textSize", fontSizeDp.toInt())
            } else {
                // Only used when fontSizeDp is 0; if both are 0, textSize is left unchanged.
                val fontSize: Byte = cMsg.fontSize ?: throw NullPointerException()
                if (fontSize.toInt() != 0) {
                    updateInt(editor, "textSize", legacyFontSizeConversion(fontSize.toInt()))
                }
            }
            updateInt(editor, "connectivityAlarmTimeOut", cMsg.monitoring)
            updateInt(editor, "pollInterval", cMsg.poll)
            updateInt(editor, "smsRelayServer", cMsg.smsServer)
            // A changed inactivity timer also triggers the timer reset after commit.
            reportInactivityTimerChange = reportInactivityTimerChange or updateInt(editor, "inactivityTimer", cMsg.inactivityTimer)
            updateInt(editor, "bleScanTime", cMsg.bleScanTime)
            updateInt(editor, "bleSleepTime", cMsg.bleSleepTime)
            updateInt(editor, "locationReportInterval", cMsg.locationReportInterval)
            updateInt(editor, "maxPacketSize", cMsg.maxPacketSize)
            updateInt(editor, "transmitWindowSize", cMsg.transmitWindowSize)
            updateInt(editor, "audioStream2", cMsg.audioChannel)
            // Both server lists are stored as one value joined with a semicolon, so servers "a"
            // and serversExt "b" become "a;b".
            updateString(editor, "serverList", cMsg.servers + ";" + cMsg.serversExt )
            updateString(editor, "videoServer", cMsg.videoServer )
            updateString(editor, "sipProfile", cMsg.sipProfile )
            updateString(editor, "ralberixServer", cMsg.ralberixServer )
            updateString(editor, "ralberixToken", cMsg.ralberixToken )
            // Commit runs before notifyUsers, so the keys recorded by the helpers are already
            // stored when users are told about them.
            editor.commit()
            settingsMonitor.notifyUsers() // Report changes immediately.
            uiUpdater.reportGlobalSettings(pagerStateProvider.menuItemArray, pagerState.siteText)
            // The reset is started only after commit, once the new login state and timer value are
            // stored.
            if (reportInactivityTimerChange) {
                resetUserInactivityTimer()
            }
        } else {
            log.log(Log.VERBOSE, TAG, "Read config command received")
            // A null site text is sent as the literal "(null)".
            val siteText = pagerState.siteText ?: "(null)"
            val versionGetter = VersionGetter(context)
            val versionFriendly = HardwareIdGetter(context).getHardwareId()
            // Without a connected flex client this throws NullPointerException and no reply is
            // sent.
            val flexClient: FlexClient = flexClientProvider.client ?: throw NullPointerException()
            val clientId = cMsg.serverClientId
            val appVersion = versionGetter.getVersionName()
            // Falls back to 60 when no poll interval has been stored yet.
            val pollInterval = prefs.getInt("pollInterval", 60)
            val deviceID = if ( versionFriendly != null) versionFriendly else "N/A"
            val osVersion = "Android ${Build.VERSION.RELEASE} Level ${Build.VERSION.SDK_INT}"
            val deviceModel = Build.MODEL
            val os = "Pager Android"
            val configMessage = ConfigMessage(os, appVersion, pollInterval, siteText, deviceID, deviceModel, osVersion)
            // The reply is wrapped in a RouteMessage addressed to the serverClientId taken from
            // the request.
            flexClient.sendMessage(RouteMessage(clientId, configMessage), null)
        }
    }

    /**
     * Returns true only when the decoded bit differs from the stored boolean; an absent key counts
     * as false, so a clear bit is not written for it.
     */
    private fun updateFlag(editor: SharedPreferences.Editor, preference: String, flags: Int, bit: Int): Boolean {
        var result = false
        val value = (flags and bit) != 0
        if (prefs.getBoolean(preference, false) != value) {
            editor.putBoolean(preference, value)
            settingsMonitor.changedKey(preference)
            result = true
        }
        return result
    }

    /**
     * An absent key counts as -1, so a new value of -1 is never written for it; returns true when
     * a write was queued.
     */
    private fun updateInt(editor: SharedPreferences.Editor, preference: String, newValue: Int): Boolean {
        var result = false
        if (prefs.getInt(preference, -1) != newValue) {
            log.log(1, TAG, "Setting $preference changed to $newValue")
            editor.putInt(preference, newValue)
            settingsMonitor.changedKey(preference)
            result = true
        }
        return result
    }

    /**
     * Compares against the stored string and, like the other helpers, only queues the write, which
     * takes effect at commit.
     */
    private fun updateString(editor: SharedPreferences.Editor, preference: String, newValue: String): Boolean {
        var result = false
        if (prefs.getString(preference, "") != newValue) {
            // String settings may hold tokens or credentials, so the value is not logged.
            log.log(1, TAG, "Setting $preference changed")
            editor.putString(preference, newValue)
            settingsMonitor.changedKey(preference)
            result = true
        }
        return result
    }

    // Converts a legacy flex font size to dp.
    private fun legacyFontSizeConversion(flexFontSize: Int): Int {
        // Scales linearly, so a legacy size of 2 becomes 36.
        return 18*flexFontSize
    }

    /**
     * Asks SessionTimeoutIntentService to reset the inactivity timer by starting it with a reset
     * action.
     */
    private fun resetUserInactivityTimer(){
        val resetIntent = Intent(context, SessionTimeoutIntentService::class.java)
        resetIntent.action = "se.drarezo.pager.client.ACTION_RESET_INACTIVITY_TIMER"
        context.startService(resetIntent)
    }

}
