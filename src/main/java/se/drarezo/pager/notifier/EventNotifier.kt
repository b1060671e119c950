/*
 * Plays alarms from a queue of NotificationTasks ordered by priority, and acts only on the task at
 * the head. Every queue change goes through updateNotification, which holds a screen wake lock
 * while tasks remain and hands the head to beginTask. beginTask either vibrates and plays the
 * task's sound, or, during a delay phase, schedules a scheduler wakeup. Sound completion and
 * scheduler wakeups both lead to taskDone, which advances the task's repeat and delay state, drops
 * the task once its plays are used up and re-evaluates the head. The public entry points and the
 * methods they call are @Synchronized over the shared queue, currentlyPlayingId and wake lock.
 */
package se.drarezo.pager.notifier

import android.app.Application
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.Uri
import android.os.PowerManager
import android.os.Vibrator
import android.util.Log
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.pager.client.ApplicationActivityContext
import se.drarezo.pager.client.ScreenBroadcastReceiver
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService

@Singleton
class EventNotifier @Inject constructor(
    private val prefs: SharedPreferences,
    private val vibrator: Vibrator,
    private val heartbeatService: ISchedulerService,
    powerManager: PowerManager,
    private val context: Application,
    private val screenBroadcastReceiver: ScreenBroadcastReceiver,
    private val fileProvider: CachingFileProvider,
    private val bxoLog: IBxoLog,
    internal val activityContext: ApplicationActivityContext
) : ISchedulerService.Callback {

    companion object {
        private const val TAG = "EventNotifier"
    }

    private val internalSound: Uri = Uri.parse("android.resource://se.drarezo.pager/2131689472")

    private val queue: NotificationTaskQueue = NotificationTaskQueue()

    /**
     * Read once at construction, so a later change to "audioStream2" does not affect this
     * instance.
     */
    private val audioStreamId: Int = getStreamId()

    /**
     * Acquiring this lock turns the screen on dimmed and wakes the device; it stays held while the
     * queue has work.
     */
    private val wakeLock: PowerManager.WakeLock = powerManager
        .newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "Pager:Notifier"
        )

    /**
     * Id of the task that beginTask last started, used to tell whether the head has changed or a
     * wakeup still belongs to it.
     */
    private var currentlyPlayingId = 0
    private val soundPlayer: SoundPlayer = SoundPlayer("PagerNotifier").apply {
        // SoundPlayer reports the task whose sound finished; a null report is ignored.
        callback = { it?.let { task -> taskDone(task) } }
    }

    /**
     * A wakeup ends the delay only if the head is still the task that scheduled it; otherwise it
     * is stale and ignored.
     */
    override fun schedulerCallback(): Long {
        val task = queue.get()
        if (task != null) {
            if (task.id == currentlyPlayingId) taskDone(task)
        } else {
            Log.d(TAG, "Notification task has been removed")
        }
        return 0
    }

    private fun getStreamId(): Int {
        var streamId = AudioManager.STREAM_RING
        // Any other stored value keeps the STREAM_RING default.
        when (prefs.getInt("audioStream2", 0)) {
            0 -> streamId = AudioManager.STREAM_RING
            1 -> streamId = AudioManager.STREAM_NOTIFICATION
            2 -> streamId = AudioManager.STREAM_MUSIC
            3 -> streamId = AudioManager.STREAM_ALARM
        }
        return streamId
    }

    private fun canVibrate(): Boolean {
        Log.d(TAG, "Is in call = ${activityContext.isInCall}")
        // Silent charging is checked first. Example: silent charging off, mute during call on, in
        // a call gives false.
        return if (prefs.getBoolean("enableSilentCharging", false) && activityContext.isCharging) false
        else if (prefs.getBoolean("enableMuteDuringCall", false)) !activityContext.isInCall
        else true
    }

    private fun canPlayAudio(): Boolean {
        return !(prefs.getBoolean("enableSilentCharging", false) && activityContext.isCharging)
    }

    private fun beginTask(task: NotificationTask) {
        currentlyPlayingId = task.id
        Log.d(TAG, "Current ID = $currentlyPlayingId")
        // No sound in a delay phase: spec.delay 5 schedules a wakeup in 5000 ms. Unscheduling
        // first leaves at most one pending wakeup, and the wake lock is let go while waiting.
        if (task.isDelay) {
            Log.d(TAG, "Task is 'delay', requesting wakeup in ${task.spec.delay * 1000} ms")
            heartbeatService.unschedule(this)
            heartbeatService.schedule(this, task.spec.delay * 1000L)
            releaseWakeLock()
        } else {
            // Vibration is given in seconds, so 3 becomes 3000 ms.
            if (task.vibration > 0 && canVibrate()) {
                vibrator.vibrate(task.vibration * 1000L)
            }
            val filename = task.spec.filename
            // With no filename, or while charging silently, the task completes at once, so its
            // repeats still advance without audio.
            if (filename != "" && canPlayAudio()) {
                if (filename != "internal" && filename != "beep") {
                    // The file may arrive later, after the alarm was deleted, so playback is
                    // checked against the queue first. A failed download or a missing file falls
                    // back to the bundled sound.
                    fileProvider.get(filename, object : CachingFileProvider.Callback {
                        override fun onFileReady(file: File) {
                            Log.d(TAG, "Playing sound: $task")
                            playIfStillInQueue(Uri.fromFile(file), task, audioStreamId)
                        }

                        override fun onFailedToDownload(hash: String) {
                            bxoLog.log(4, TAG, "Failed to download sound file, playing internal sound if alarm is still in queue")
                            playIfStillInQueue(internalSound, task, audioStreamId)
                        }

                        override fun onFileNotFound(hash: String) {
                            bxoLog.log(4, TAG, "Sound file not found, playing internal sound if alarm is still in queue")
                            playIfStillInQueue(internalSound, task, audioStreamId)
                        }
                    })
                } else {
                    Log.d(TAG, "Playing sound: $task")
                    soundPlayer.play(context, internalSound, task, audioStreamId)
                }
            } else {
                taskDone(task)
            }
        }
    }

    /**
     * Leaves the wake lock alone; callers release it when the queue is empty.
     */
    private fun stopTask() {
        soundPlayer.stop()
        heartbeatService.unschedule(this)
    }

    @Synchronized
    private fun playIfStillInQueue(uri: Uri, task: NotificationTask, audioStreamId: Int) {
        if (queue.contains(task)) {
            soundPlayer.play(context, uri, task, audioStreamId)
        } else {
            bxoLog.log(
                3,
                TAG,
                "Sound not played because notification was removed before file was ready."
            )
        }
    }

    @Synchronized
    private fun taskDone(task: NotificationTask) {
        Log.d(TAG, "Task done: $task")
        if (task.isDelay) {
            task.onHasDelayed()
        } else {
            task.onHasPlayed()
            // Only finite repeats reach zero here; a task starting at Int.MAX_VALUE in practice
            // stays until it is deleted.
            if (task.timesToPlay == 0) {
                queue.delete(task.sendingClient, task.id)
            }
        }
        // If the task is still the head, this starts its next phase, for example the delay after a
        // play.
        updateNotification()
    }

    @Synchronized
    private fun updateNotification() {
        val task = queue.get()
        if (task != null) {
            // Only a new head stops the current sound and pending wakeup; the same head moves on
            // into its next phase.
            if (task.id != currentlyPlayingId) {
                stopTask()
            }
            acquireWakeLock()
            beginTask(task)
        } else {
            stopTask()
            releaseWakeLock()
        }
    }

    @Synchronized
    private fun releaseWakeLock() {
        if (wakeLock.isHeld) {
            screenBroadcastReceiver.ignore(50)
            wakeLock.release()
        }
    }

    @Synchronized
    private fun acquireWakeLock() {
        if (!wakeLock.isHeld) {
            screenBroadcastReceiver.ignore(50)
            wakeLock.acquire()
        }
    }

    @Synchronized
    fun onNewAlarm(
        sendingClient: Int,
        id: Int,
        priority: Int,
        soundSpec: String?,
        vibration: Int,
        onlineServer: String?
    ) {
        if (soundSpec != null) Log.d(TAG, soundSpec)
        val spec = SoundSpec.parse(soundSpec)
        // A repeat of -1 means unlimited, and such alarms are always queued. A finite alarm whose
        // SoundSpec equals one already queued is dropped.
        if (spec.repeat != -1 && queue.containsIdenticalSound(spec)) {
            Log.d(TAG, "Did not add sound because an identical sound was already in queue.")
        } else {
            // add replaces any queued task with the same client and id.
            queue.add(
                NotificationTask(
                    sendingClient, id, priority, spec, vibration, onlineServer
                )
            )
            updateNotification()
        }
    }

    @Synchronized
    fun onAlarmDeleted(sendingClient: Int, id: Int) {
        queue.delete(sendingClient, id)
        updateNotification()
    }

    @Synchronized
    fun onAllAlarmsDeleted(sendingClient: Int) {
        queue.clear(sendingClient)
        updateNotification()
    }

    @Synchronized
    fun clear() {
        queue.clear()
        updateNotification()
    }

    /**
     * Stops sound and wakeups but leaves the queue and the wake lock as they are.
     */
    fun shutDown() {
        stopTask()
    }

    override fun getTag(): String = TAG
}
