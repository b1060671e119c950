/*
 * Places outgoing SIP audio calls through the platform SIP API and tracks their state for a call
 * screen. start() watches the sipProfile preference and marks the stack for a rebuild when that
 * preference changes. initiateCall() builds the SipManager from the profile on a background
 * thread, then passes the shared listener to makeAudioCall. Listener callbacks and
 * disconnectCall() all go through setState(), which stores the header, message and state and
 * pushes them to any attached ICallActivity. Call start and end are reported to PagerService as
 * ALARM intents.
 */
package se.drarezo.pager.sip

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.net.sip.SipAudioCall
import android.net.sip.SipManager
import android.net.sip.SipProfile
import android.util.Log.DEBUG
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.concurrent.thread

import se.drarezo.pager.R
import se.drarezo.pager.client.ApplicationActivityContext
import se.drarezo.pager.client.IStartable
import se.drarezo.pager.client.NotificationBarHandler
import se.drarezo.pager.client.PagerService
import se.drarezo.utils.android.PrefsMonitor
import se.drarezo.utils.logging.IBxoLog

@Singleton
class SipHandler @Inject constructor(
    private val log: IBxoLog,
    private val context: Application,
    private val notificationBarHandler: NotificationBarHandler,
    private val prefsMonitor: PrefsMonitor,
    private val applicationActivityContext: ApplicationActivityContext
) : IStartable {

    private val TAG: String = "SipHandler"
    private var sipManager: SipManager? = null
    var call: SipAudioCall? = null
    var localProfile: SipProfile? = null
    var localProfileSpec: String = ""
    /**
     * Starts true, so the first initSipStack() runs stopSipStack() before building. It is set
     * again when the profile preference changes or a call fails to start, so the next attempt
     * rebuilds the manager.
     */
    var reinitializeSip: Boolean = true
    /**
     * Handle returned by usePrefs in start() and handed back to release in stop().
     */
    var prefsUser: Any? = null
    /**
     * Set by initiateCall and read by every listener callback, so all state reports for a call
     * carry the same header.
     */
    var currentCalleeHeader: String = ""
    var currentCalleeAlarmId: String = ""
    /**
     * Last reported state; disconnectCall checks it to decide whether there is a live call to end.
     */
    var currentCallState: ICallActivity.CallState = ICallActivity.CallState.Unknown
    var currentCallMessage:String = ""
    private var callActivity: ICallActivity? = null

    /**
     * Builds a manager only when none exists and a profile string is set, so an empty preference
     * leaves sipManager null for initiateCall to reject. Automatic registration is turned off on
     * the local profile.
     */
    private fun initSipStack() {
        if (reinitializeSip) {
            log.log(DEBUG, TAG, "Reinitializing SIP stack.")
            stopSipStack()

            reinitializeSip = false
        }

        if (sipManager == null && localProfileSpec != "") {
            val profileInfo = SipProfileParser().parse(localProfileSpec)
            localProfile = SipProfile.Builder(profileInfo.user, profileInfo.host)
                .setPort(profileInfo.port)
                .setPassword(profileInfo.pass)
                .setAutoRegistration(false)
                .build()
            // Only keep the manager once the local profile has been opened successfully.
            val manager = SipManager.newInstance(context)
            // A throw here propagates to initiateCall's catch, which marks the call Failed and
            // sets reinitializeSip.
            manager.open(localProfile)
            sipManager = manager
        }
    }

    /**
     * Errors from closing the call are ignored so the manager is still closed by the profile URI.
     * The manager is then dropped so initSipStack creates a fresh one.
     */
    private fun stopSipStack() {
        try {
            call?.close()
            call = null
        } catch (e: Exception) {
        }

        if (sipManager != null) {
            sipManager!!.close(localProfile?.uriString)
        }
        sipManager = null
    }

    override fun start() {
        // The stack is not rebuilt here; a changed profile only sets the flag, and the rebuild
        // happens lazily on the next initiateCall.
        prefsUser = prefsMonitor.usePrefs("sipProfile", object : PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(prefs: SharedPreferences) {
                val oldProfileSpec = localProfileSpec

                // A missing key yields an empty string, which makes initSipStack skip building a
                // manager.
                localProfileSpec = prefs.getString("sipProfile", "")!!
                if (localProfileSpec != oldProfileSpec) {
                    log.log(VERBOSE, TAG, "SIP profile has changed.")
                    reinitializeSip = true
                }
            }
        })
    }

    /**
     * Releases the preference watcher, then tears down the stack, logging close failures instead
     * of throwing them.
     */
    override fun stop() {
        prefsMonitor.release(prefsUser)

        try {
            stopSipStack()
        } catch (e: Exception) {
            log.log(WARN, TAG, "Failed to close local SIP profile. ${e.message}")
        }
    }

    /**
     * One listener is shared by every call. The busy, ended and error callbacks clear call, so
     * initiateCall will place a new call next time instead of only re-reporting state.
     */
    val listener = object : SipAudioCall.Listener() {
        override fun onCallEstablished(call: SipAudioCall) {
            // Audio is started only after the remote side has answered.
            call.startAudio()
            setState(
                ICallActivity.CallState.Connected,
                currentCalleeHeader,
                R.string.callstate_connected
            )
            notificationBarHandler.createPhoneCallNotification(currentCalleeHeader)
            log.log(DEBUG, TAG, "Call established.")
            logAlarm("CALL_STARTED")
        }

        override fun onCallBusy(call: SipAudioCall?) {
            setState(ICallActivity.CallState.Ended, currentCalleeHeader, R.string.callstate_busy)
            this@SipHandler.call = null
            log.log(DEBUG, TAG, "Callee busy.")
        }

        override fun onCallEnded(call: SipAudioCall) {
            logAlarm("CALL_ENDED")
            setState(ICallActivity.CallState.Ended, currentCalleeHeader, R.string.callstate_ended)
            this@SipHandler.call = null
            notificationBarHandler.clearPhoneCallNotification()
            log.log(DEBUG, TAG, "Call ended.")
        }

        override fun onCalling(call: SipAudioCall?) {
            setState(ICallActivity.CallState.Calling, currentCalleeHeader, R.string.callstate_calling)
            log.log(DEBUG, TAG, "Calling.")
        }

        // The failure text appends errorMessage, or the numeric code when the message is null.
        override fun onError(call: SipAudioCall?, errorCode: Int, errorMessage: String?) {
            setState(
                ICallActivity.CallState.Failed,
                currentCalleeHeader,
                "${context.getString(R.string.callstate_failed)} ${errorMessage ?: errorCode.toString()}"
            )
            this@SipHandler.call = null
            log.log(
                INFO,
                TAG,
                "Call failed with error code: " + errorCode + ", message: " + (errorMessage
                    ?: "") + "."
            )
        }
    }

    /**
     * After a failure there is no live call, so the screen goes straight to Ended. Otherwise
     * endCall is requested, and the state stays Disconnecting until onCallEnded reports Ended.
     */
    fun disconnectCall() {
        if (currentCallState == ICallActivity.CallState.Failed) {
            log.log(DEBUG, TAG, "User closed call screen after failed connection.")
            setState(ICallActivity.CallState.Ended, currentCalleeHeader, R.string.callstate_ended)
            this@SipHandler.call = null
            notificationBarHandler.clearPhoneCallNotification()
        } else {
            log.log(DEBUG, TAG, "User requests call to be ended.")
            call?.endCall()
            setState(
                ICallActivity.CallState.Disconnecting,
                currentCalleeHeader,
                R.string.callstate_disconnecting
            )
        }
    }
    fun getSipManager(): SipManager? {
        return sipManager
    }

    fun setSipManager(sipManager: SipManager?) {
        this.sipManager = sipManager
    }

    fun setCallActivity(callActivity: ICallActivity?) {
        this.callActivity = callActivity
    }

    fun getCallActivity(): ICallActivity? {
        return callActivity
    }

    /**
     * Resolves the string resource, then delegates to the String overload.
     */
    private fun setState(state: ICallActivity.CallState, calleeHeader: String, message: Int) {
        setState(state, calleeHeader, context.getString(message))
    }

    private fun setState(state: ICallActivity.CallState, calleeHeader: String, message: String) {
        currentCalleeHeader = calleeHeader
        currentCallMessage = message
        currentCallState = state
        reportState()
        // isInSipCall is true only for Connected; every other state clears it.
        applicationActivityContext.isInSipCall = currentCallState == ICallActivity.CallState.Connected
    }

    private fun reportState() {
        callActivity?.setState(currentCallState, currentCalleeHeader, currentCallMessage)
    }

    /**
     * Re-sends the stored state to the attached activity, for example after setCallActivity.
     */
    fun updateState() {
        callActivity?.setState(currentCallState, currentCalleeHeader, currentCallMessage)
    }

    /**
     * Starts PagerService with an ALARM menu command carrying the alarm type and the current
     * callee's alarm id.
     */
    private fun logAlarm(alarmType: String) {
        val intent = Intent()
        intent.putExtra("menuCommand", "ALARM")
        intent.putExtra("alarmType", alarmType)
        intent.putExtra("alarmId", currentCalleeAlarmId)
        intent.setClass(context, PagerService::class.java)
        intent.putExtra(
            "command", PagerService.MENU_COMMAND
        )
        context.startService(intent)
    }

    fun initiateCall(user: String, host: String, port: Int, header: String, alarmId: String) {
        // The work runs on a new thread, so the caller returns at once; results arrive only
        // through setState.
        thread(true) {
            // A call in progress is not replaced; its current state is re-sent instead.
            if (call != null) {
                reportState()
            } else {
                log.log(
                    DEBUG,
                    TAG,
                    "Initiating call to $user@$host:$port"
                )
                log.log(
                    DEBUG,
                    TAG,
                    "SIP API supported? " + SipManager.isApiSupported(context) + ", VoIP supported? " + SipManager.isVoipSupported(
                        context
                    ) +
                            "" + SipManager.isSipWifiOnly(context)
                )

                val callProfile = SipProfile.Builder(user, host)
                    .setPort(port)
                    .build()

                currentCalleeHeader = header
                currentCalleeAlarmId = alarmId

                try {
                    initSipStack()

                    // Reached only when no profile string is set, because a failing open throws
                    // earlier. The checks report an unsupported API or VoIP first when that
                    // applies.
                    if (sipManager == null) {
                        if (!SipManager.isApiSupported(context))
                            throw Exception("SIP API is not supported on this device")
                        if (!SipManager.isVoipSupported(context))
                            throw Exception("VoIP is not supported on this device")
                        throw Exception("No SIP profile is set")
                    }

                    // Later progress (calling, established, busy, ended, error) arrives through
                    // listener.
                    call = sipManager?.makeAudioCall(localProfile, callProfile, listener, 60000)

                    log.log(DEBUG, TAG, "SIP call initiated.")
                } catch (e: Exception) {
                    log.log(
                        WARN,
                        TAG,
                        "Failed to initiate call to $user@$host:$port. Exception: ${e.message}."
                    )
                    setState(ICallActivity.CallState.Failed, currentCalleeHeader, e.toString())
                    // Forces the next attempt to tear down and rebuild the stack.
                    reinitializeSip = true
                }
            }
        }
    }
}
