/*
 * A full-screen countdown screen that sends a panic alarm unless a key is released first. When the
 * enableAutoAlarm preference is on, onResume starts countdownRunnable after 500 ms; it ticks every
 * 100 ms, vibrating and publishing the tick through state.counter, and at the end calls
 * PanicAlarmSender.sendAlarm. stateListener, registered in onResume and removed in onPause,
 * updates the texts and image for each EmbAlarmSendingState and finishes the activity after
 * Confirmed or Canceled. With the preference off, a not-configured message is shown and the
 * activity closes after ACTIVITY_TIMEOUT_MS. Touch input is swallowed.
 */
package se.drarezo.pager.emb.ui

import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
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
import se.drarezo.pager.emb.PanicAlarmSender
import se.drarezo.pager.ui.AbstractPagerActivity
import se.drarezo.pager.ui.impl.SamsungXCover4WorkAround

class AutoAlarmActivity : AbstractPagerActivity() {
	private val TAG = "EMB-AutoAlarm"
	/**
	 * Tick count that persists across pause and resume, so the countdown continues from where it
	 * stopped; above 28 means the alarm has been sent.
	 */
	private var alarmButtonTimer: Int = 0
	val EXTRA_SKIP_COUNTDOWN = "EXTRA_SKIP_COUNTDOWN"
	public val ACTIVITY_TIMEOUT_MS: Int = 3000
	private var handler: Handler? = null

	@Inject
	lateinit var state: EmbState

	@Inject
	lateinit var prefs: SharedPreferences

	@Inject
	lateinit var alarmSender: PanicAlarmSender

	@Inject
	lateinit var vibrator: Vibrator

	override fun onCustomCreate(savedInstanceState: Bundle?) {
		(application as PagerApplication).component().inject(this)
		super.requestFullScreenPopup()
		setContentView(R.layout.activity_alarm_button_counter)
		handler = Handler()

		(findViewById(R.id.textViewAboveAnimation) as TextView).setTypeface(null, Typeface.NORMAL)
		(findViewById(R.id.textViewBelowAnimation) as TextView).setTypeface(null, Typeface.NORMAL)

		(findViewById(R.id.textViewAboveAnimation) as TextView).setText(R.string.panic_alarm_activating)
		(findViewById(R.id.textViewBelowAnimation) as TextView).setText(R.string.panic_alarm_back_to_cancel)

		addPausableComponent(SamsungXCover4WorkAround(this))

		// The state is reset and set to Counting without a notification; listeners first hear of
		// it at the first tick.
		state.reset()
		state.current.state = EmbAlarmSendingState.Counting
	}

	/**
	 * Posted through a view so the UI changes run on the main thread whichever thread calls
	 * notifyListener.
	 */
	private val stateListener: (EmbState.State) -> Unit = {
		state ->
		(findViewById(R.id.textViewBelowAnimation) as TextView).post {
			when (state.state) {
				EmbAlarmSendingState.Idle -> {
					(findViewById(R.id.textViewAboveAnimation) as TextView).setText(R.string.panic_alarm_activating)
					(findViewById(R.id.textViewBelowAnimation) as TextView).setText(R.string.panic_alarm_back_to_cancel)
				}

				// The tick count from countdownRunnable is used directly as the image level.
				EmbAlarmSendingState.Counting -> (findViewById(R.id.imageAlarmButton) as ImageView).setImageLevel(state.counter)

				EmbAlarmSendingState.Activated -> {
					(findViewById(R.id.textViewAboveAnimation) as TextView).text = ""
					(findViewById(R.id.textViewBelowAnimation) as TextView).setText(R.string.panic_alarm_activated)
				}

				EmbAlarmSendingState.WaitingForConnection -> (findViewById(R.id.textViewBelowAnimation) as TextView).setText(R.string.panic_alarm_waiting_for_connecting)

				EmbAlarmSendingState.Sending -> {}

				EmbAlarmSendingState.Sent -> (findViewById(R.id.textViewBelowAnimation) as TextView).setText(R.string.panic_alarm_alarm_sent)

				EmbAlarmSendingState.Confirmed -> {
					(findViewById(R.id.textViewBelowAnimation) as TextView).setText(R.string.panic_alarm_alarm_delivered)
					// Leaves the delivered message visible for ACTIVITY_TIMEOUT_MS before closing.
					handler!!.postDelayed(Runnable { finish() }, ACTIVITY_TIMEOUT_MS.toLong())
				}

				EmbAlarmSendingState.Failed -> (findViewById(R.id.textViewBelowAnimation) as TextView).setText(R.string.panic_alarm_failed)

				EmbAlarmSendingState.Canceled -> handler!!.post(Runnable { finish() })
			}
		}
	}

	override fun onPause() {
		state.unregisterListener(stateListener)
		// Stops the countdown while paused; onResume posts it again.
		handler!!.removeCallbacks(countdownRunnable)
		super.onPause()
	}

	private val countdownRunnable = object : Runnable {
		override fun run() {
			// Even ticks below 24 give a short pulse, tick 24 a longer one, and ticks 25 to 28
			// none.
			if (alarmButtonTimer == 24) {
				vibrator.vibrate(200)
			} else if (alarmButtonTimer < 24 && alarmButtonTimer % 2 == 0) {
				vibrator.vibrate(50)
			}

			// From 0, the 29th run, about 3.3 s after resume, sees 28 and sends; the counter then
			// becomes 29, so no further tick is posted.
			if (alarmButtonTimer++ >= 28) {
				bxoLog.log(Log.DEBUG, TAG, "Button alarm activated (AutoAlarmActivity)")
				alarmSender.sendAlarm("AutoAlarmActivity")
			} else {
				state.current.counter = alarmButtonTimer
				state.notifyListener()
				// Wait another 100 ms
				handler!!.postDelayed(this, 100)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		if (prefs.getBoolean("enableAutoAlarm", false)) {
			// Jumping to 26 leaves three runs, so the alarm goes out about 0.7 s after resume.
			if (alarmButtonTimer <= 28 && intent.getBooleanExtra(EXTRA_SKIP_COUNTDOWN, false)) {
				alarmButtonTimer = 26
			}

			// Once the alarm has been sent, a later resume does not restart the countdown.
			if (alarmButtonTimer <= 28) handler!!.postDelayed(countdownRunnable, 500)
			state.registerListener(stateListener)
		} else {
			(findViewById(R.id.textViewAboveAnimation) as TextView).setText(R.string.panic_alarm_not_configured)
			handler!!.postDelayed(Runnable { finish() }, ACTIVITY_TIMEOUT_MS.toLong())
		}
	}

	override fun dispatchKeyEvent(event: KeyEvent): Boolean {
		// Any key release, even after sending, sets Canceled; the listener then posts finish, and
		// the onPause that follows removes any pending tick.
		if (event.action == KeyEvent.ACTION_UP) {
			bxoLog.log(Log.DEBUG, TAG, "Key released - " + event.scanCode + " - aborting alarm")
			state.current.state = EmbAlarmSendingState.Canceled
			state.notifyListener()
		}

		return super.dispatchKeyEvent(event)
	}

	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		// Returning true without calling super keeps touches from reaching any view.
		return true
	}
}
