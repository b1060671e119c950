/*
 * Turns a long press of a hardware SOS button, reported by device broadcasts, into a panic alarm.
 * The receiver registered in start tracks press and release in isPressed, holds a short wake lock
 * and starts alarmButtonTimerTask on the Handler. That task shows ButtonAlarmActivity, vibrates
 * and publishes a countdown through EmbState until it calls PanicAlarmSender, or reports Canceled
 * once the button is up. Release is delayed by alarmButtonUpTask, so a brief up-then-down does not
 * cancel the press. start must run before any broadcast arrives, because the receiver reads the
 * handler, tasks and wake lock with !!.
 */
package se.drarezo.pager.emb

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator

import javax.inject.Inject

import se.drarezo.pager.client.IStartable
import se.drarezo.pager.emb.ui.ButtonAlarmActivity
import se.drarezo.utils.logging.IBxoLog

class AlarmButtonService
@Inject
constructor(
    private val bxoLog: IBxoLog,
    private val vibrator: Vibrator,
    private val context: Application,
    private val powerManager: PowerManager,
    private val state: EmbState,
    private val alarmSender: PanicAlarmSender,
) : IStartable {

    private val TAG = "EMB-AlarmButtonService"
    private val BW_ALARM_DOWN = "com.BrighterWirelessMain.Main.SOSDown"
    private val BW_ALARM_UP = "com.BrighterWirelessMain.Main.SOSUp"
    private val BW_PTT_DOWN = "com.BrighterWirelessMain.Main.PTTDown"
    private val BW_PTT_UP = "com.BrighterWirelessMain.Main.PTTUp"
    private val TS_ALARM_DOWN = "com.Toughshield.Main.SOSDown"
    private val TS_ALARM_UP = "com.Toughshield.Main.SOSUp"
    private val ACTION_EXT_PTTDOWN = "com.Toughshield.Main.PTTDown"
    private val ACTION_EXT_PTTUP = "com.Toughshield.Main.PTTUp"
    private val SONIM_ALARM_DOWN = "com.sonim.intent.action.SOS_KEY_DOWN"
    private val SONIM_ALARM_UP = "com.sonim.intent.action.SOS_KEY_UP"
    private val ECOM_ALARM_DOWN = "com.ecom.intent.action.SOS_BUTTON_DOWN"
    private val ECOM_ALARM_UP = "com.ecom.intent.action.SOS_BUTTON_UP"

    // Read and written from the receiver, the delayed up task and the timer task.
    @Volatile private var isPressed = false
    private var alarmButtonTimerTask: Runnable? = null
    private var alarmButtonUpTask: Runnable? = null
    private var alarmButtonTimerHandler: Handler? = null
    // Tick count of the current press; set back to 0 on each new press and on cancel.
    private var alarmButtonTimer: Int = 0
    private var wakeLock: PowerManager.WakeLock? = null

    private fun sendAlarm() {
        alarmSender.sendAlarm("HardwareButton")
    }

    override fun start() {
        // A Handler built with no arguments binds to the looper of the thread calling start, so
        // both tasks run on that thread.
        val timerHandler = Handler()
        alarmButtonTimerHandler = timerHandler

        // Ticks every 100 ms while the button is held; the alarm is sent on tick 28.
        alarmButtonTimerTask =
            object : Runnable {

                override fun run() {
                    if (isPressed) {
                        // Tick 0 brings up ButtonAlarmActivity; ticks 2, 4, … 22 give short 50 ms
                        // pulses, and tick 24 gives a longer 200 ms pulse.
                        if (alarmButtonTimer == 0) {
                            val intent = Intent(context, ButtonAlarmActivity::class.java)

                            intent.flags =
                                Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION or
                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME

                            context.startActivity(intent)
                        } else if (alarmButtonTimer == 24) {

                            vibrator.vibrate(200L)
                        } else if (alarmButtonTimer < 24) {
                            if (alarmButtonTimer % 2 == 0) {
                                vibrator.vibrate(50L)
                            }
                        }

                        // The first tick runs 500 ms after the press and each later one 100 ms
                        // apart, so tick 28 falls about 500 + 28 × 100 = 3300 ms after the button
                        // went down; sending does not repost the task, which ends the loop.
                        if (alarmButtonTimer >= 28) {
                            bxoLog.log(3, TAG, "Button alarm activated")

                            sendAlarm()
                        } else {

                            timerHandler.postDelayed(this, 100L)
                            // counter is one ahead of the tick just run, e.g. 1 after tick 0, and
                            // stays at 28 once the alarm is sent.
                            state.current.counter = alarmButtonTimer + 1
                            state.current.state = EmbAlarmSendingState.Counting
                            state.notifyListener()
                        }
                        alarmButtonTimer++
                    } else {

                        // Reached on the first tick after the up task has cleared isPressed; the
                        // task is not reposted, so counting stops here.
                        alarmButtonTimer = 0
                        state.current.counter = alarmButtonTimer

                        state.current.state = EmbAlarmSendingState.Canceled
                        state.notifyListener()
                    }
                }
            }

        // Only clears the flag; the running timer task notices on its next tick.
        alarmButtonUpTask = Runnable {
            if (isPressed) {
                isPressed = false
            }
        }
        val actionsFilter = IntentFilter(BW_ALARM_DOWN)
        actionsFilter.addAction(BW_ALARM_UP)
        actionsFilter.addAction(TS_ALARM_DOWN)
        actionsFilter.addAction(TS_ALARM_UP)
        actionsFilter.addAction(SONIM_ALARM_UP)
        actionsFilter.addAction(SONIM_ALARM_DOWN)
        actionsFilter.addAction(ECOM_ALARM_UP)
        actionsFilter.addAction(ECOM_ALARM_DOWN)
        // A high priority places this receiver early for ordered broadcasts, before abortBroadcast
        // below stops them.
        actionsFilter.priority = 9999999
        context.registerReceiver(receiver, actionsFilter)

        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pager:$TAG")
    }

    override fun stop() {
        context?.unregisterReceiver(receiver)
    }

    private val receiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            public override fun onReceive(context: Context, intent: Intent) {

                bxoLog.log(1, TAG, intent.action)
                val handler = alarmButtonTimerHandler!!
                val runnable = alarmButtonTimerTask!!
                val upTask = alarmButtonUpTask!!
                if (
                    intent.action == BW_ALARM_DOWN ||
                        intent.action == TS_ALARM_DOWN ||
                        intent.action == SONIM_ALARM_DOWN ||
                        intent.action == ECOM_ALARM_DOWN
                ) {

                    // A down event while still pressed means the button came back within the 200
                    // ms release delay, so the pending up task is dropped and the press carries on
                    // with its count.
                    if (!isPressed) {
                        bxoLog.log(2, TAG, "Alarm button down")
                        // The wake lock times out by itself after 2500 ms, so no release call is
                        // needed.
                        wakeLock!!.acquire(2500)
                        isPressed = true

                        state.reset()

                        alarmButtonTimer = 0

                        handler.removeCallbacks(runnable)
                        // Removing first keeps only one timer chain running; with the 500 ms
                        // delay, a tap released within about 300 ms reaches the first tick already
                        // unpressed and only reports Canceled.
                        handler.postDelayed(runnable, 500L)
                    } else {

                        handler.removeCallbacks(upTask)
                    }
                }
                if (
                    intent.action == BW_ALARM_UP ||
                        intent.action == TS_ALARM_UP ||
                        intent.action == SONIM_ALARM_UP ||
                        intent.action == ECOM_ALARM_UP
                ) {
                    handler.postDelayed(upTask, 200L)
                    bxoLog.log(2, TAG, "Alarm button up")
                }
                // abortBroadcast is only allowed on ordered broadcasts; it keeps lower-priority
                // receivers from getting the button event.
                if (isOrderedBroadcast) abortBroadcast()
            }
        }
}
