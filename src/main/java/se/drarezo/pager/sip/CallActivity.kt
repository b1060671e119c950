/*
 * Screen for a SIP call driven by SipHandler. An onStart with extras starts a call and then clears
 * them. An onStart without extras only reattaches and asks for the current state. SipHandler
 * reports progress through setState. The activity registers for those reports in onResume and
 * unregisters in onPause. setState, onResume and onPause all lock this object, so isPaused and the
 * registration change together. A proximity wake lock is held from start to stop, and an Ended
 * state closes the screen after a delay.
 */
package se.drarezo.pager.sip

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.widget.TextView
import javax.inject.Inject
import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R
import se.drarezo.pager.ui.AbstractPagerActivity
import se.drarezo.ui.SwipeButton

class CallActivity : AbstractPagerActivity(), ICallActivity {
    @Inject lateinit var sipHandler: SipHandler
    lateinit var powerManager: PowerManager

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread.
     */
    val handler = Handler()

    /**
     * Stays null on devices without the proximity level, and every use goes through ?., so those
     * devices simply skip it.
     */
    var wakeLock: PowerManager.WakeLock? = null

    var isPaused: Boolean = false

    // Set while the call just started still runs its first steps; SipHandler holds the last
    // call's state until then.
    private var callJustStarted = false

    private val TAG = "CallActivity"

    @SuppressLint("WakelockTimeout")
    override fun onCustomCreate(savedInstanceState: Bundle?) {
        (application as PagerApplication).component().inject(this)

        setContentView(R.layout.activity_call)

        val caller = findViewById<SwipeButton>(R.id.swipeButtonDisconnect)
        // The swipe only asks SipHandler to hang up; the resulting states come back through
        // setState.
        caller.setOnActiveListener {
            sipHandler.disconnectCall()
        }

        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK))
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "se.drarezo.pager:sip_call")

        // Not reference counted, so one release frees the lock however many times onStart acquired
        // it.
        wakeLock?.setReferenceCounted(false)
    }

    override fun setState(state: ICallActivity.CallState, header: String, message: String) {
        // Holding the same lock as onPause means no new UI update is queued once onPause has
        // returned.
        synchronized(this) {
            if (isPaused)
                return

            runOnUiThread {
                val textViewCallee = findViewById<TextView>(R.id.textViewCallee)
                textViewCallee.text = header
                val textViewStatus = findViewById<TextView>(R.id.textViewStatus)
                textViewStatus.text = message

                // The delay keeps the final status readable before the screen closes.
                if (state == ICallActivity.CallState.Ended) {
                    // Close the activity after 3 seconds.
                    handler.postDelayed({
                        finish()
                    }, 3000)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        if (intent != null && intent.extras != null) {
            val extras = intent.extras!!

            extras.getString("scheme")

            // host and user are required and throw if missing; a missing port reads as 0.
            val host = extras.getString("host")!!
            val port = extras.getInt("port")

            val user = extras.getString("user")!!

            val header = extras.getString("header") ?: "Unknown"
            // Without an alarm id, the user name is used instead.
            val alarmId = extras.getString("alarmId") ?: user

            val textViewCallee = findViewById<TextView>(R.id.textViewCallee)
            textViewCallee.text = "Connecting..."

            // Registering before initiateCall lets the first state update reach this screen.
            sipHandler.setCallActivity(this)

            sipHandler.initiateCall(user, host, port, header, alarmId)

            // The call has been started; drop the extras so a later onStart only reattaches.
            intent.replaceExtras(null as Bundle?)
            // Consumed by the onResume that follows this onStart.
            callJustStarted = true
        } else {
            sipHandler.setCallActivity(this)
            // Returning to a running call: reattach and have SipHandler push its current state
            // again.
            sipHandler.updateState()
        }

        wakeLock?.acquire(100 * 60 * 1000L /*100 minutes*/)
    }

    override fun onStop() {
        super.onStop()

        // Pairs with the acquire in onStart.
        wakeLock?.release()
    }

    override fun onResume() {
        super.onResume()

        synchronized(this) {
            isPaused = false

            // Re-registers, because onPause cleared the activity.
            sipHandler.setCallActivity(this)
        }

        if (!callJustStarted) sipHandler.updateState()
        // The flag is reset on every resume, so only the first resume after starting a call skips
        // updateState.
        callJustStarted = false
    }

    override fun onPause() {
        super.onPause()

        synchronized(this) {
            isPaused = true

            // Unregisters; calls to setState already in progress return early because isPaused is
            // now set.
            sipHandler.setCallActivity(null)
        }
    }
}
