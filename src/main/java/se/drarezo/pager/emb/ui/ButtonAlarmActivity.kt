/*
 * Shows a full-screen alarm-button screen that follows a shared EmbState through counting,
 * activation, sending and delivery. Injection in onCustomCreate has to come before onResume, which
 * registers stateListener and pushes the current state to it; onPause removes the listener again.
 * Each state change is applied on the UI thread by posting to a view. Idle, Canceled and Confirmed
 * close the activity, Confirmed only after a delay. While the screen is shown, only two scan codes
 * reach normal key handling and every touch is swallowed.
 */
package se.drarezo.pager.emb.ui

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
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
public class ButtonAlarmActivity : AbstractPagerActivity() {
    @Inject
    lateinit var state : EmbState

    /**
     * Created in onCustomCreate and dereferenced with !! in stateListener, so the listener relies
     * on onCreate having run first.
     */
    var handler: Handler? = null

    /**
     * Delay in milliseconds before finishing after Confirmed, converted to Long when posted: 3000
     * keeps the delivered text visible for three seconds.
     */
    val ACTIVITY_TIMEOUT_MS = 3000

    val TAG = "EMB-ButtonAlarm"

    /**
     * state is lateinit, so it must be injected here before onResume reads it, or that access
     * throws.
     */
    override fun onCustomCreate(savedInstanceState: Bundle?) {
        (application as PagerApplication).component().inject(this)

        super.requestFullScreenPopup()
        setContentView(R.layout.activity_alarm_button_counter)

        addPausableComponent(SamsungXCover4WorkAround(this))

        // A Handler built without a Looper binds to the calling thread's looper, here the main
        // thread, so the finish calls it posts run on the UI thread.
        handler = Handler()

        Log.d(TAG, "Creating activity")
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "Pause")
        // This pairs with the register call in onResume, so each resume/pause cycle adds and
        // removes the listener once and a paused screen gets no updates.
        state.unregisterListener(stateListener)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "Resume")
        // This call to notifyListener will trigger stateListener with current state.
        // If proper code has been executed in onCreate, all views will be found.
        state.registerListener(stateListener)
        state.notifyListener()
    }


    /**
     * Kept in a val so the same lambda instance is handed to both registerListener and
     * unregisterListener.
     */
    private val stateListener : (EmbState.State) -> Unit = {
        newState ->
        // Update UI with new state, but make sure we run in UI thread
        findViewById<TextView>(R.id.textViewBelowAnimation).post({
            when (newState.state) {
                EmbAlarmSendingState.Activated -> {
                    // Only Activated clears the text above the animation; the other states change
                    // just the text below it or the image.
                    val textAboveAnimation = findViewById<TextView>(R.id.textViewAboveAnimation)
                    textAboveAnimation.setText("");
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_activated)
                }

                EmbAlarmSendingState.Canceled -> {
                    // Finish is posted rather than called directly, so it runs after the current
                    // UI block has returned.
                    handler!!.post(Runnable {
                        finish() })
                }

                EmbAlarmSendingState.Failed -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_failed)
                }

                EmbAlarmSendingState.Idle -> {
                    // Nothing in progress, just close the activity.
                    handler!!.post(Runnable {
                        finish() })
                }

                EmbAlarmSendingState.Confirmed -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_alarm_delivered)
                    // After the delivered text is set, this posts finish with a delay of
                    // ACTIVITY_TIMEOUT_MS.
                    handler!!.postDelayed(Runnable {
                        finish() }, ACTIVITY_TIMEOUT_MS.toLong())
                }

                EmbAlarmSendingState.Counting -> {
                    val imageView = findViewById<ImageView>(R.id.imageAlarmButton)
                    // The counter is passed unchanged as the drawable level, so the image's look
                    // follows the count.
                    imageView.setImageLevel(newState.counter)
                }

                EmbAlarmSendingState.Sent -> {
                    val textBelowAnimation = findViewById<TextView>(R.id.textViewBelowAnimation)
                    textBelowAnimation.setText(R.string.panic_alarm_alarm_sent)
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

    // Filter out all key events except the allowed scan codes
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only scan codes 249 and 252 go through normal dispatch. Any other key, for example scan
        // code 250, is logged and reported as handled by returning true.
        return if ((event.scanCode == 249) || (event.scanCode == 252)) {
            super.dispatchKeyEvent(event)
        } else {
            Log.d("AlarmButtonService", "Blocking code: " + event.scanCode)
            // Don't allow anything else
            true
        }
    }

    // Consume all touch events
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true without calling super means no view in the window receives touches.
        return true
    }

}
