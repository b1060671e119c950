/*
 * Checks server liveness by polling. Every pollInterval the sender records the time, invokes
 * sendPollHandler and, if no check is pending, schedules pollChecker pollTimeout later. The
 * deserializer's ping listener stamps lastPollReceived, and the checker compares it with the poll
 * it covers. setOnlineStatus calls pollTimeoutHandler only on a switch from online to offline.
 * start registers the listener and begins polling, and stop cancels both tasks.
 */
package se.drarezo.flexudp

import android.util.Log
import se.drarezo.utils.SystemTime
import se.drarezo.utils.scheduler.ISchedulerService
import kotlin.math.max

internal class PollHandler(
    private val deserializer: MessageDeserializer,
    private val heartbeatService: ISchedulerService) {

    private val TAG = "FlexPollHandler"

    var sendPollHandler : (() -> Unit)? = null
    var pollTimeoutHandler : (() -> Unit)? = null

    private var pollInterval: Long = 0
    private var pollTimeout: Long = 0    // max allowed realtime since last poll

    private var isOnline: Boolean = false
    private var lastPollReceived: Long = 0   // realtime
    private var lastPollSent: Long = 0   // realtime
    private var checkPending: Boolean = false
    private var checkedPollSent: Long = 0   // realtime of the poll the pending check covers

    private fun sendPoll() {
        Log.d(TAG, "Polling server")
        sendPollHandler?.invoke()
    }

    private val pollChecker = object : ISchedulerService.Callback {
        override fun getTag(): String {
            return "PollChecker"
        }

        override fun schedulerCallback(): Long {
            checkPending = false
            val elapsed = SystemTime.clock.elapsedRealtime()
            // Goes offline when no ping has arrived since the poll this check covers, or, with no
            // later poll, arrived more than pollTimeout (10000 ms) after it, however late this
            // check runs.
            if (lastPollReceived < checkedPollSent ||
                (checkedPollSent == lastPollSent && lastPollReceived - lastPollSent > pollTimeout)) {
                Log.i(TAG, "Poll timeout. " + (elapsed - lastPollReceived) + " ms realtime since poll")
                setOnlineStatus(false)
            } else {
                setOnlineStatus(true)
            }
            return 0
        }
    }

    private val pollSender = object : ISchedulerService.Callback {
        override fun getTag(): String {
            return "PollSender"
        }

        override fun schedulerCallback(): Long {
            lastPollSent = SystemTime.clock.elapsedRealtime()
            sendPoll()
            // A check is scheduled only when none is pending, so frequent polls cannot keep
            // pushing it back.
            if (!checkPending) {
                checkPending = true
                checkedPollSent = lastPollSent
                // Clearing any earlier checker first keeps a single check scheduled at a time.
                heartbeatService.unschedule(pollChecker)
                heartbeatService.scheduleAsync(pollChecker, pollTimeout)
            }
            return pollInterval
        }
    }

    private fun setOnlineStatus(isOnline: Boolean) {
        if (this.isOnline != isOnline) {
            this.isOnline = isOnline

            if (!isOnline) {
                pollTimeoutHandler?.invoke()
            }
        }
    }

    private fun setPollInterval(pollIntervalSecs: Int) {
        pollTimeout = 10000L
        // Intervals below one second are raised to it: 0 gives 1000 ms and 30 gives 30000 ms. The
        // timeout stays 10000 ms whatever the interval.
        pollInterval = max(1, pollIntervalSecs).toLong() * 1000L

        Log.d(TAG, "Setting poll interval to $pollInterval ms")
        Log.d(TAG, "Setting poll timeout to $pollTimeout ms")

        // Unscheduling first means a repeated start replaces the running sender rather than adding
        // a second one.
        heartbeatService.unschedule(pollSender)
        heartbeatService.scheduleAsync(pollSender, pollInterval)
    }

    fun start(intervalSecs: Int) {
        // Starting marks the handler online without calling a handler, so the first failed check
        // counts as a transition and invokes pollTimeoutHandler.
        isOnline = true
        deserializer.setPingListener {
            lastPollReceived = SystemTime.clock.elapsedRealtime()
            Log.d(TAG, "Polled by server")
        }
        setPollInterval(intervalSecs)
    }

    fun stop() {
        Log.d(TAG, "Stopping poll")
        heartbeatService.unschedule(pollSender)
        heartbeatService.unschedule(pollChecker)
        // Cleared so the first poll after a later start schedules a new check. isOnline keeps its
        // last value.
        checkPending = false
    }
}
