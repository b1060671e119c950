/*
 * Delivers alarms from a background service within a deadline measured on the elapsedRealtime
 * clock, retrying until that deadline passes. A plain alarm is sent as an AlarmMessage through an
 * online FlexClient, and the worker thread blocks on a lock and condition until the client's
 * delivery callback reports the outcome. Success or failure goes to an optional ResultReceiver. A
 * panic alarm instead sends a JSON payload, with the currently seen beacons, as an RPC inside a
 * scope that is destroyed afterwards. On success it opens PanicAlarmActivity. Dependencies are
 * injected at the start of each handled intent.
 */
package se.drarezo.pager.client

import android.app.IntentService
import android.content.Intent
import android.os.ResultReceiver
import android.os.SystemClock
import com.crashlytics.android.Crashlytics
import se.drarezo.flexudp.FlexClient
import se.drarezo.flexudp.base.IDeliveryCallback
import se.drarezo.flexudp.messages.AlarmMessage
import se.drarezo.pager.AlarmTypes
import se.drarezo.pager.PagerApplication
import se.drarezo.pager.beacons.BeaconMonitor
import se.drarezo.pager.emb.ui.PanicAlarmActivity
import se.drarezo.utils.logging.IBxoLog
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import kotlin.concurrent.withLock

class AlarmSendingService : IntentService("AlarmSender") {

    @field:[Inject]
    lateinit var flexClientProvider: FlexClientProvider
    @field:[Inject]
    lateinit var rpcClient: RpcClient
    @field:[Inject]
    lateinit var beaconMonitor: BeaconMonitor
    @field:[Inject]
    lateinit var bxoLog: IBxoLog
    /**
     * Written by the delivery callback under the per-attempt lock and read after the wait ends; it
     * is reset to false before every send so one attempt's result cannot carry into the next.
     */
    private var wasAlarmDelivered = false

    override fun onHandleIntent(intent: Intent?) {
        (application as PagerApplication).component().inject(this)
        val receiver = intent!!.getParcelableExtra(EXTRA_RESULT_RECEIVER) as ResultReceiver?
        var expirationTime = intent.getLongExtra(EXTRA_EXPIRATION_TIME, 0)
        if (expirationTime == 0L) {
            expirationTime = SystemClock.elapsedRealtime() + 5000 // 5 sec
        }
        if (ACTION_SEND_ALARM == intent.action) {
            val message = AlarmMessage(
                    intent.getStringExtra(EXTRA_ALARM_ID),
                    intent.getStringExtra(EXTRA_ALARM_TYPE),
                    intent.getIntExtra(EXTRA_DISPLAY_ITEM_ID, 0)
            )
            try {

                // The deadline is checked only before each attempt; the wait for the callback
                // itself has no timeout.
                while (expirationTime > SystemClock.elapsedRealtime()) {
                    // Null only after getOnlineClient has polled past the deadline, so the loop
                    // condition then ends the loop.
                    val client = getOnlineClient(expirationTime)
                    if (client != null) {

                        // A fresh lock and condition per attempt ties each callback to the waiter
                        // of its own send.
                        val lock = ReentrantLock()
                        val condition = lock.newCondition()

                        val callback = object : IDeliveryCallback {
                            override fun onRemovedFromQueue(wasDelivered: Boolean) {
                                lock.withLock {
                                    wasAlarmDelivered = wasDelivered
                                    condition.signalAll()
                                }
                            }
                        }

                        // Sending while holding the lock stops the callback, which needs the same
                        // lock, from signalling before await releases it; a signal sent earlier
                        // would be lost and the wait would never end.
                        lock.withLock {
                            wasAlarmDelivered = false
                            client.sendMessage(message, callback)

                            condition.await()
                        }

                        // If the callback reported false, the loop makes another attempt while
                        // time remains.
                        if (wasAlarmDelivered) {
                            bxoLog.log(3, TAG, "Alarm message was successfully delivered.")
                            receiver?.send(RESULT_OK, null)

                            // IMPORTANT! This is the only "success" path
                            return
                        }
                    }
                }

                // Not delivered by expiration time
                bxoLog.log(4, TAG, "Alarm message could not be delivered before it expired.")
                receiver?.send(RESULT_FAIL, null)

            } catch (e: InterruptedException) {
                bxoLog.log(4, TAG, "Alarm message may or may not have been delivered, delivery checking got interrupted.")
                // If the delivery checking fails we have no way of knowing whether it was delivered,
                // so report failure.
                receiver?.send(RESULT_FAIL, null)
            }

        } else if (ACTION_SEND_PANIC_ALARM == intent.action) {
            // A missing type falls back to AlarmTypes.panic, and a missing source becomes an empty
            // string.
            val alarmType = intent.getStringExtra(EXTRA_ALARM_TYPE)?:AlarmTypes.panic
            val alarmSource = intent.getStringExtra(EXTRA_ALARM_SOURCE)?:""

            // Nullable so the finally block destroys the scope only if createScope succeeded.
            var rpcScope: RpcClient.RpcScope? = null
            try {
                rpcScope = rpcClient.createScope()

                while (expirationTime > SystemClock.elapsedRealtime()) {
                    // Any exception from one attempt is logged and reported, then the loop retries
                    // at once; only a completed sendAlarm leaves early.
                    try {
                        sendAlarm(rpcScope, alarmType, alarmSource)

                        bxoLog.log(3, TAG, "Panic alarm was successfully delivered.")

                        // NEW_TASK is needed to start an activity from a service context;
                        // CLEAR_TASK replaces any existing task with the panic screen.
                        val intent = Intent(this, PanicAlarmActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        // This path sends nothing to the ResultReceiver; the finally block still
                        // destroys the scope.
                        return
                    } catch (e: Exception) {
                        bxoLog.log(4, TAG, "Alarm sending attempt failed.")
                        Crashlytics.log("Alarm sending attempt failed.")
                        Crashlytics.logException(e)
                    }
                }

                // Not delivered by expiration time
                bxoLog.log(4, TAG, "Panic alarm could not be delivered before it expired.")
                receiver?.send(RESULT_FAIL, null)
            } finally {
                rpcScope?.destroy()
            }
        }
    }

    /**
     * Builds {"alarmType", "alarmSource", "beacons": [{"id", "distance"}, ...]} from the beacons
     * seen at call time, so each retry may carry a different list; JSON and RPC exceptions
     * propagate to the retry loop.
     */
    private fun sendAlarm(rpcScope: RpcClient.RpcScope?, alarmType: String, alarmSource: String) {
        val beacons = JSONArray()

        for (beacon in beaconMonitor.currentBeacons) {
            val json = JSONObject()
            json.put("id", beacon.id)
            json.put("distance", beacon.distance)

            beacons.put(json)
        }

        val message = JSONObject()
        message.put("alarmType", alarmType)
        message.put("alarmSource", alarmSource)
        message.put("beacons", beacons)

        // The scope is always assigned before the retry loop calls this.
        rpcScope!!.callRpc("AL_PANIC_ALARM", message.toString())
    }

    /**
     * Re-reads the provider on every pass, because the client may be replaced or come online. It
     * polls without sleeping. The do-while checks at least once even if the deadline has already
     * passed.
     */
    private fun getOnlineClient(expirationRealTime: Long): FlexClient? {
        do {
            val client = flexClientProvider.client
            if (client != null && client.isOnline) {
                return client
            }
        } while (expirationRealTime > SystemClock.elapsedRealtime())

        bxoLog.log(4, TAG, "Alarm message could not be delivered before it expired. Client did not go online in time.")
        return null
    }

    companion object {

        /**
         * Result codes sent to the ResultReceiver.
         */
        const val RESULT_FAIL = -1
        const val RESULT_OK = 0

        /**
         * Extra keys callers must use; the expiration value is in elapsedRealtime milliseconds.
         */
        const val EXTRA_RESULT_RECEIVER = "resultReceiver"
        const val EXTRA_EXPIRATION_TIME = "expirationTime"

        const val ACTION_SEND_PANIC_ALARM = "se.drarezo.pager.AlarmSendingService.ACTION_SEND_PANIC_ALARM"

        const val EXTRA_ALARM_ID = "alarmId"
        const val EXTRA_ALARM_TYPE = "alarmType"
        const val EXTRA_ALARM_SOURCE = "alarmSource"
        const val EXTRA_DISPLAY_ITEM_ID = "displayItemId"
        const val ACTION_SEND_ALARM = "se.drarezo.pager.AlarmSendingService.ACTION_SEND_ALARM"

        private const val TAG = "AlarmSender"
    }
}
