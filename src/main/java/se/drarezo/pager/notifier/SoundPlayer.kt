/*
 * Plays notification sounds through a command queue that a single worker thread drains. play() and
 * stop() build Commands and call enqueueLocked(). enqueueLocked() appends under the mCmdQueue lock
 * and starts a worker thread plus an optional wake lock if none is running. The worker handles
 * PLAY by building and starting a new MediaPlayer, and STOP by stopping and releasing the current
 * one. It exits and releases the wake lock once it finds the queue empty, checked under the same
 * lock. setUsesWakeLock() must be called before the first play().
 */
package se.drarezo.pager.notifier

import android.content.ContentResolver
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import java.io.FileInputStream
import java.io.IOException
import java.util.LinkedList

class SoundPlayer(tag: String?) {
    /**
     * The lock on this list also guards mThread and mState.
     */
    private val mCmdQueue: LinkedList<Command> = LinkedList()
    private var mThread: Thread? = null
    private var mPlayer: MediaPlayer? = null
    /**
     * Holds the last state requested by play() or stop(), not whether the MediaPlayer is actually
     * playing.
     */
    private var mState = STOP
    private var mTag: String? = null
    private var mWakeLock: PowerManager.WakeLock? = null
    /**
     * Called from the MediaPlayer completion listener with the task that started that player.
     */
    var callback: ((NotificationTask?) -> Unit)? = null

    private class Command {
        var requestTime: Long = 0
        var code = 0
        var context: Context? = null
        var uri: Uri? = null
        var task: NotificationTask? = null
        var stream = 0
        override fun toString(): String {
            return "{ code=" + code + " stream=" + stream + " task=" + task + " }"
        }
    }

    private inner class Thread : java.lang.Thread("AsyncPlayer-$mTag") {
        override fun run() {
            while (true) {
                // The queue is never empty here: a worker is only created by enqueueLocked() after
                // an add, and it quits under the lock as soon as the queue is drained.
                val cmd = synchronized(mCmdQueue) { mCmdQueue.removeFirst() }
                when (cmd.code) {
                    PLAY -> startSound(cmd)
                    // Stopping releases the player and sets mPlayer to null, so a later STOP with
                    // nothing queued in between only logs a warning.
                    STOP -> if (mPlayer != null) {
                        val dur = SystemClock.uptimeMillis() - cmd.requestTime
                        if (dur > 1000) {
                            Log.w(mTag, "Notification stop delayed by " + dur + " ms")
                        }
                        mPlayer!!.stop()
                        mPlayer!!.release()
                        mPlayer = null
                    } else {
                        Log.w(mTag, "STOP command without a player")
                    }
                }
                synchronized(mCmdQueue) {
                    if (mCmdQueue.size == 0) {
                        // nothing left to do, quit
                        // doing this check after we're done prevents the case where they
                        // added it during the operation from spawning two threads and
                        // trying to do them in parallel.
                        mThread = null
                        releaseWakeLock()
                        return
                    }
                }
            }
        }
    }

    /**
     * The new player is prepared and started before the old one is released, so the old sound
     * plays until the new one begins. Any failure only logs a warning and leaves mPlayer as it
     * was.
     */
    private fun startSound(cmd: Command?) {
        var stream: FileInputStream? = null
        var created: MediaPlayer? = null
        try {
            val player = MediaPlayer()
            created = player
            val task = cmd!!.task!!
            player.setOnCompletionListener { callback?.invoke(task) }
            player.setAudioStreamType(cmd.stream)
            val level = cmd.task!!.spec!!.volume
            // Volume is on a 0–9 scale: 9 gives 1.0 (full), 3 gives about 0.33, and the default
            // spec's 9 plays at full volume.
            val scaledVolume = level / 9f
            player.setVolume(scaledVolume, scaledVolume)
            // android.resource URIs are resolved through the Context. Every other URI is treated
            // as a file path and opened as a stream.
            if (cmd.uri!!.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
                player.setDataSource(cmd.context!!, cmd.uri!!)
            } else {
                stream = FileInputStream(cmd.uri!!.path)
                player.setDataSource(stream.fd)
            }
            player.prepare()
            player.start()
            if (mPlayer != null) {
                mPlayer!!.release()
            }
            mPlayer = player
            val dur = SystemClock.uptimeMillis() - cmd.requestTime
            if (dur > 1000) {
                Log.w(mTag, "Notification sound delayed by " + dur + " ms")
            }
        } catch (e: Exception) {
            // Releases the half-built player unless it had already been stored in mPlayer.
            if (created !== mPlayer) {
                created?.release()
            }
            Log.w(mTag, "error loading sound for " + cmd!!.task!!.spec!!.filename, e)
        } finally {
            try {
                stream?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * PLAY is always enqueued, even when already playing, and the worker replaces the current
     * player with a new one.
     */
    fun play(context: Context?, uri: Uri?, task: NotificationTask?, stream: Int) {
        val cmd = Command()
        cmd.requestTime = SystemClock.uptimeMillis()
        cmd.code = PLAY
        cmd.context = context
        cmd.task = task
        cmd.uri = uri
        cmd.stream = stream
        synchronized(mCmdQueue) {
            enqueueLocked(cmd)
            mState = PLAY
        }
    }

    /**
     * Consecutive stop() calls enqueue only one STOP, because mState is already STOP after the
     * first.
     */
    fun stop() {
        synchronized(mCmdQueue) {
            if (mState != STOP) {
                val cmd = Command()
                cmd.requestTime = SystemClock.uptimeMillis()
                cmd.code = STOP
                enqueueLocked(cmd)
                mState = STOP
            }
        }
    }

    /**
     * The caller must hold the mCmdQueue lock. Each worker start acquires the wake lock once, and
     * the worker releases it once when it quits, so the two stay balanced.
     */
    private fun enqueueLocked(cmd: Command) {
        mCmdQueue.add(cmd)
        if (mThread == null) {
            acquireWakeLock()
            mThread = Thread()
            mThread!!.start()
        }
    }

    /**
     * Throws if a wake lock already exists or a worker is running, because an acquire made before
     * the lock was set would not have a matching release.
     */
    fun setUsesWakeLock(context: Context) {
        if (mWakeLock != null || mThread != null) {
            // if either of these has happened, we've already played something.
            // and our releases will be out of balance.
            throw RuntimeException("assertion failed mWakeLock=" + mWakeLock
                    + " mThread=" + mThread)
        }
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                mTag)
    }

    private fun acquireWakeLock() {
        if (mWakeLock != null) {
            mWakeLock!!.acquire()
        }
    }

    private fun releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock!!.release()
        }
    }

    companion object {
        private const val PLAY = 1
        private const val STOP = 2
        private const val mDebug = false
    }

    /**
     * With a null tag, "NotificationTaskRunner" is used for log messages, the wake lock tag and
     * the worker thread name.
     */
    init {
        if (tag != null) {
            mTag = tag
        } else {
            mTag = "NotificationTaskRunner"
        }
    }
}
