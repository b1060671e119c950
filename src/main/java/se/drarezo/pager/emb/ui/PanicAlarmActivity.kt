/*
 * Shows the shared EmbState on a screen that turns the display on and appears over the lock
 * screen. onCreate injects, sets up the window, inflates the layout and sets a fixed image level
 * and bold text. onResume registers stateListener and onPause removes it. Unlike the button
 * screen, this one does not push the current state on resume and does not finish on Idle or
 * Canceled. It also ignores Counting and leaves keys and touches unfiltered.
 */
package se.drarezo.pager.emb.ui

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import javax.inject.Inject
import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R
import se.drarezo.pager.emb.EmbAlarmSendingState
import se.drarezo.pager.emb.EmbState
import se.drarezo.pager.ui.AbstractPagerActivity
import se.drarezo.pager.ui.impl.SamsungXCover4WorkAround

/**
 * Implements a user interface for showing alarm activated and
 * status like confirmed/failed. The data is a shared state
 * provided via dependency injection.
 */
class PanicAlarmActivity : AbstractPagerActivity() {
    @Inject
    lateinit var state : EmbState

    var handler: Handler? = null

    val TAG = "EMB-Alarm"

    val ACTIVITY_TIMEOUT_MS = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as PagerApplication).component().inject(this)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // From API 27 the activity methods take the place of the window flags. Only the older
        // branch also sets keep-screen-on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        }
        else {
            // Passing the same value as flags and mask sets these bits and leaves all other window
            // flags unchanged.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_alarm_button_counter)

        // The image level is fixed here instead of following newState.counter, because this
        // listener has no Counting branch.
        findViewById<ImageView>(R.id.imageAlarmButton).setImageLevel(27)
        findViewById<TextView>(R.id.textViewBelowAnimation).setTypeface(null, Typeface.BOLD);

        // Bound to the main looper, because it is created on the UI thread. It is used only for
        // the delayed finish after Confirmed.
        handler = Handler()

        addPausableComponent(SamsungXCover4WorkAround(this))
    }

    override fun onPause() {
        super.onPause()
        state.unregisterListener(stateListener)
    }

    override fun onResume() {
        super.onResume()
        // No notifyListener call follows, so the text changes only when the state itself reports a
        // change.
        state.registerListener(stateListener)
    }

    private val stateListener : (EmbState.State) -> Unit = {
        newState ->
        // Update UI with new state, but make sure we run in UI thread
        findViewById<TextView>(R.id.textViewBelowAnimation).post({
            when (newState.state) {
                EmbAlarmSendingState.Activated -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_activated)
                }

                EmbAlarmSendingState.Sent -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_alarm_sent)
                }

                EmbAlarmSendingState.Confirmed -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_alarm_delivered)
                    // The screen closes 3000 ms after the delivered text is set.
                    handler!!.postDelayed(Runnable {
                        finish() }, ACTIVITY_TIMEOUT_MS.toLong()
                    )
                }

                EmbAlarmSendingState.Failed -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_failed)
                }

                EmbAlarmSendingState.WaitingForConnection -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_waiting_for_connecting)
                }

                else -> {
                }

            }
        })
    }
}
