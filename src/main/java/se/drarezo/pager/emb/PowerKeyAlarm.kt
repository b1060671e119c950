/*
 * Counts onClick calls that arrive in quick succession and, once enough in a row come within
 * clickThreshold ms of each other, vibrates, sends a panic alarm with source PowerButton and opens
 * PanicAlarmActivity as a new task. ignore makes calls be dropped for a span, measured on the
 * elapsedRealtime clock.
 */
package se.drarezo.pager.emb

import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.os.Vibrator
import android.util.Log
import javax.inject.Inject
import se.drarezo.pager.emb.ui.PanicAlarmActivity
import se.drarezo.utils.logging.IBxoLog

class PowerKeyAlarm @Inject constructor(private val vibrator: Vibrator, private val bxoLog: IBxoLog, private val alarmSender: PanicAlarmSender, private val context: Application) {
    private var ignoreUntil: Long = 0
    private var clickCounter = 0
    /**
     * Starts at 0, so the first call sees a long gap and takes the reset branch.
     */
    private var lastTime = 0.0
    private val clickThreshold = 1000
    private val numberOfClicks = 4
    val TAG = "EMB-PowerKeyAlarm"

    fun ignore(milliseconds: Int) {
        ignoreUntil = SystemClock.elapsedRealtime() + milliseconds
    }

    fun onClick() {
        val time = SystemClock.elapsedRealtime()

        Log.d(TAG, "Screen turned off or on")
        if (time < ignoreUntil) {
            Log.d(TAG, "Ignoring screen broadcast")
            return
        }

        if (lastTime + clickThreshold > time) {
            // Post-increment: a slow call sets the counter to 1, then fast calls compare 1, 2, 3
            // and 4, so the fifth call in a fast run triggers; later fast calls count past 4 and
            // do not trigger again until a gap resets it.
            if (clickCounter++ == numberOfClicks) {
                bxoLog.log(Log.DEBUG, TAG, "Power Button Alarm Triggered.")
                vibrator.vibrate(1000)
                alarmSender.sendAlarm("PowerButton")
                val intent = Intent(context, PanicAlarmActivity::class.java)
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_NO_ANIMATION)

                context.startActivity(intent)
            }
        } else {
            // A gap of clickThreshold ms or more starts a new run that counts this call as the
            // first.
            clickCounter = 1
        }

        lastTime = time.toDouble()
    }
}
