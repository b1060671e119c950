/*
 * Sends a panic alarm as an RPC call and mirrors its progress in the shared EmbState, calling
 * notifyListener after each change. start must run before sendAlarm or stop, because both use the
 * scope it creates, and stop destroys that scope. sendAlarm marks the state Activated, builds a
 * JSON payload from the alarm type, the given source and every beacon currently seen, then calls
 * AL_PANIC_ALARM. The reply listener moves the state to WaitingForConnection, Sent, Confirmed or
 * Failed as the call progresses.
 */
package se.drarezo.pager.emb

import android.util.Log
import com.crashlytics.android.Crashlytics
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import se.drarezo.pager.AlarmTypes
import se.drarezo.pager.client.IStartable
import se.drarezo.pager.client.RpcClient
import se.drarezo.pager.beacons.BeaconMonitor
import se.drarezo.utils.logging.IBxoLog

@Singleton
class PanicAlarmSender @Inject constructor(val state: EmbState, val bxoLog: IBxoLog, val rpcClient: RpcClient, val beaconMonitor: BeaconMonitor) : IStartable {
    /**
     * Set only by start; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rpcScope: RpcClient.RpcScope

    val TAG = "EMB-PanicAlarmSender"

    override fun start() {
        rpcScope = rpcClient.createScope()
    }

    override fun stop() {
        rpcScope.destroy()
    }

    fun sendAlarm(alarmSource: String) {
        bxoLog.log(Log.DEBUG, TAG, "Sending panic alarm, source " + alarmSource)
        // Set before the payload is built, so if building throws, the catch below only logs and
        // the state stays Activated.
        state.current.state = EmbAlarmSendingState.Activated
        state.notifyListener()

        try {
            val beaconData = JSONArray()
            // With no beacons in view, an empty array is still sent under "beacons".
            for (beacon in beaconMonitor.currentBeacons) {
                val bd = JSONObject()
                bd.put("id", beacon.id)
                bd.put("distance", beacon.distance)
                beaconData.put(bd)
            }

            val pdu = JSONObject()
            pdu.put("alarmType", AlarmTypes.panic)
            pdu.put("alarmSource", alarmSource)
            pdu.put("beacons", beaconData)
            rpcScope.callRpc("AL_PANIC_ALARM", pdu.toString(), object : RpcClient.RpcReplyListener {
                override fun replyReceived(data: JSONObject) {
                    bxoLog.log(Log.DEBUG, TAG, "Panic alarm delivered")
                    state.current.state = EmbAlarmSendingState.Confirmed
                    state.notifyListener()
                }

                override fun errorOccurred() {
                    bxoLog.log(Log.WARN, TAG, "Failed to send panic alarm")
                    state.current.state = EmbAlarmSendingState.Failed
                    state.notifyListener()
                }

                // If neither flag is set, the state is left as it was but the listener is still
                // notified.
                override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {
                    if (isWaitingForConnection) {
                        state.current.state = EmbAlarmSendingState.WaitingForConnection
                    } else if (isCallSent) {
                        state.current.state = EmbAlarmSendingState.Sent
                    }
                    state.notifyListener()
                }
            })
        } catch (e: JSONException) {
            Crashlytics.log("Alarm sending attempt failed.")
            Crashlytics.logException(e)
            bxoLog.log(Log.WARN, TAG, "JSONException while sending alarm. " + e)
        }
    }

}
