/*
 * Implements a press-and-hold panic alarm button. A touch-down resets a tick counter and schedules
 * a repeating task on the button. Each tick that finds the button still pressed advances the
 * button image level and vibrates. A long enough hold opens the alarm screen and sends the alarm,
 * while an early release makes the next tick reset everything. A preference shows or hides the
 * button and its panel.
 */
package se.drarezo.pager.ui.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Vibrator
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton

import se.drarezo.pager.emb.PanicAlarmSender
import se.drarezo.pager.emb.ui.PanicAlarmActivity
import se.drarezo.pager.ui.AbstractPagerComponent

class AlarmButtonComponent(
        private val host: Activity,
        private val alarmButton: ImageButton,
        private val alarmButtonPanel: View,
        private val alarmSender: PanicAlarmSender,
        private val viewStateManager: ViewStateManager
) : AbstractPagerComponent() {

    /**
     * Counts the ticks of the current hold; the touch listener zeroes it and the timer task reads
     * and advances it.
     */
    private var alarmButtonTimer = 0
    private val vibrator: Vibrator = host.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private val alarmButtonTimerTask: Runnable

    val TAG = "EMB-OnScreenAlarmButton"

    init {
        // Runs every 100 ms while the button is held: advances the image level,
        // vibrates on the way and sends the alarm once held long enough.
        this.alarmButtonTimerTask = object : Runnable {
            override fun run() {
                if (alarmButton.isPressed) {
                    alarmButton.setImageLevel(alarmButtonTimer)
                    // The first tick comes 250 ms after touch-down and later ticks every 100 ms.
                    // Counts 0 to 22 give a short buzz on even values, 24 gives a long one, and 28
                    // fires the alarm about 3050 ms after touch-down. No repost follows that, so
                    // the chain stops.
                    if (alarmButtonTimer == 24) {
                        vibrator.vibrate(200)
                    } else if (alarmButtonTimer < 24 && alarmButtonTimer % 2 == 0) {
                        vibrator.vibrate(50)
                    }
                    if (alarmButtonTimer >= 28) {
                        sendAlarm()
                    } else {
                        alarmButton.postDelayed(this, 100)
                    }
                    ++alarmButtonTimer
                } else {
                    alarmButtonTimer = 0
                    alarmButton.setImageLevel(0)
                    Log.d(TAG, "On screen alarm button released")
                }
            }
        }

        alarmButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    alarmButtonTimer = 0
                    alarmButton.setImageLevel(0)
                    // Dropping any pending tick keeps a single tick chain per touch.
                    alarmButton.removeCallbacks(alarmButtonTimerTask)
                    alarmButton.postDelayed(alarmButtonTimerTask, 250)
                    Log.d(TAG, "On screen alarm button touched")
                }
                // Returning false leaves the event to the button itself, which keeps up the
                // pressed state that the ticks read.
                return false
            }
        })
    }

    override fun onSettingChanged(prefs: SharedPreferences, setting: String?) {
        // A null key means all settings are being refreshed; the button stays hidden unless the
        // preference is set.
        if (setting == null || setting == "enableAlarmButton") {
            val enableAlarmButton = prefs.getBoolean("enableAlarmButton", false)
            if (enableAlarmButton) {
                alarmButton.visibility = View.VISIBLE
                alarmButtonPanel.visibility = View.VISIBLE
            } else {
                alarmButton.visibility = View.GONE
                alarmButtonPanel.visibility = View.GONE
            }
        }
    }

    private fun sendAlarm() {
        viewStateManager.inhibit(5000, 100)
        val alarmIntent = Intent(host, PanicAlarmActivity::class.java)
        alarmIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        host.startActivity(alarmIntent)
        alarmSender.sendAlarm("OnScreenAlarmButton")
    }

}
