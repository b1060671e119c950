/*
 * Collects sightings of registered beacons and sends them to the server in one BE_SEEN_BEACONS
 * RPC, roughly once a minute. start watches the enableBleScanner preference: turning it on creates
 * an RPC scope and schedules the reporter, and turning it off tears both down. reportBeaconSeen
 * and the scheduled callback share seenBeacons under the object lock, and each report drains that
 * buffer. stop releases the preference listener before uninstalling.
 */
package se.drarezo.pager.beacons

import android.content.SharedPreferences

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONException
import org.json.JSONObject

import se.drarezo.pager.client.IStartable
import se.drarezo.pager.client.RpcClient
import se.drarezo.utils.android.PrefsMonitor
import se.drarezo.utils.json.jsonObject
import se.drarezo.utils.json.toJsonArray
import se.drarezo.utils.logging.IBxoLog
import se.drarezo.utils.scheduler.ISchedulerService
import android.os.SystemClock

@Singleton
class BeaconStatusReporter @Inject constructor(
        private val rpcClient: RpcClient,
        private val scheduler: ISchedulerService,
        private val prefsMonitor: PrefsMonitor,
        private val log: IBxoLog,
        private val beaconDatabase: BeaconDatabase) : IStartable {
    private val TAG = "BeaconReporter"

    /**
     * A non-null scope marks the reporter as installed.
     */
    private var scope: RpcClient.RpcScope? = null

    /**
     * The map is keyed by id, so a beacon seen several times in one interval is reported once,
     * with its latest info.
     */
    private val seenBeacons: MutableMap<String, BeaconInfo> = HashMap()

    private val reporter = object : ISchedulerService.Callback {
        override fun schedulerCallback(): Long {
            reportSeenBeacons(getSeenBeacons())
            return 60 * 1000L // Report back every 60th second.
        }

        override fun getTag(): String {
            return TAG
        }
    }

    private var prefsListenerHandle: Any? = null

    @Synchronized
    fun reportBeaconSeen(bi: BeaconInfo) {
        // Only ids known to beaconDatabase are buffered.
        if (!beaconDatabase.hasBeacon(bi.id))
            return // Don't bother reporting beacons which the user hasn't registered.

        seenBeacons[bi.id] = bi
    }

    @Synchronized
    private fun getSeenBeacons(): Array<BeaconInfo> {
        val currentBeacons = seenBeacons.values.toTypedArray()
        seenBeacons.clear()
        return currentBeacons
    }

    private fun reportSeenBeacons(beaconInfos: Array<BeaconInfo>) {
        try {
            // An empty buffer still sends a report, with an empty beacons array.
            val reply = jsonObject {
                to("time", SystemClock.elapsedRealtime())
                to("beacons", beaconInfos.map { bi ->
                    jsonObject {
                        to("id", bi.id)
                        to("lastSeen", bi.lastSeen)
                        if (bi.temperature != null)
                            // rint rounds to one decimal, so 21.46 becomes 214.6, then 215, then
                            // 21.5. Exact halves round to even.
                            to("temperature", Math.rint(bi.temperature!! * 10.0) / 10.0)
                        if (bi.batteryVoltage != null)
                            // Battery is rounded to two decimals, so 2.9876 becomes 298.76, then
                            // 299, then 2.99.
                            to("battery", Math.rint(bi.batteryVoltage!! * 100.0) / 100.0)
                    }
                }.toJsonArray())
            }

            // All reply callbacks are empty, so a failed report is neither retried nor logged.
            scope!!.callRpc("BE_SEEN_BEACONS", reply.toString(), object : RpcClient.RpcReplyListener {
                override fun replyReceived(data: JSONObject) {}
                override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {}
                override fun errorOccurred() {}
            })
        } catch (e: JSONException) {
            log.log(5, TAG, "Failed to report seen beacons. " + e.message)
        }

    }

    private fun install() {
        // The guard makes repeated enable events harmless, so the reporter is never scheduled
        // twice.
        if (scope == null) {
            scope = rpcClient.createScope()
            scheduler.scheduleAsync(reporter, 60 * 1000L)
        }
    }

    private fun uninstall() {
        if (scope != null) {
            // Unscheduling comes before the scope is destroyed and nulled, so no further report is
            // scheduled against a missing scope.
            scheduler.unschedule(reporter)
            scope!!.destroy()
            scope = null
        }
    }

    override fun start() {
        prefsListenerHandle = prefsMonitor.usePrefs("enableBleScanner", object : PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(sp: SharedPreferences) {
                // The scanner counts as off when the preference is unset.
                val on = sp.getBoolean("enableBleScanner", false)
                if (on) {
                    install()
                } else {
                    uninstall()
                }
            }
        })
    }

    override fun stop() {
        // The listener is released first, so a late preference load cannot reinstall after the
        // uninstall.
        prefsMonitor.release(prefsListenerHandle)
        uninstall()
    }
}
