/*
 * Periodically reports the known beacons in view to the server over RPC, but only while the
 * enableBleScanner preference is on. start subscribes to that preference. Each load of the
 * preference either installs the reporter, which creates an RPC scope and schedules the callback,
 * or uninstalls it. On each run, the callback keeps only the beacons the database knows and picks
 * the closest one. It sends the whole filtered list only when the discriminator allows a report
 * for that id.
 */
package se.drarezo.pager.beacons

import android.content.SharedPreferences
import android.os.SystemClock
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

/**
 * Reports seen beacons over RPC
 */
@Singleton
class PositionReporter @Inject constructor(beaconDatabase: BeaconDatabase,
                                           beaconMonitor: BeaconMonitor,
                                           private val rpcClient: RpcClient,
                                           private val scheduler: ISchedulerService,
                                           private val prefsMonitor: PrefsMonitor,
                                           private val log: IBxoLog): IStartable {

    /**
     * This is non-null exactly while the reporter is installed, so it serves as the installed flag
     * for install, uninstall and reportLocation.
     */
    private var scope: RpcClient.RpcScope? = null

    internal val beaconDatabase = beaconDatabase

    internal val beaconMonitor = beaconMonitor

    // Decides whether the closest beacon should trigger a new report
    internal val beaconReportingDiscriminator = BeaconReportingDiscriminator()

    /**
     * This is the handle returned by usePrefs, and stop gives it back to release.
     */
    private var prefsListenerHandle: Any? = null

    private val reporter = object: ISchedulerService.Callback {
        override fun getTag(): String {
            return TAG
        }

        // This returns the same 10000L value that install passes as the first delay.
        override fun schedulerCallback(): Long {
            val beaconInfos = beaconMonitor.getCurrentBeaconsFiltered { beaconDatabase.hasBeacon(it.id) }
            // minByOrNull returns null when no known beacon is visible, and then nothing is reported.
            val closestBeacon = beaconInfos.minByOrNull { it.distance }
            if (closestBeacon != null && beaconReportingDiscriminator.shouldReport(closestBeacon.id)) {
                // The discriminator is told about the report before the RPC is sent, whatever the
                // outcome of that RPC.
                beaconReportingDiscriminator.hasReported(closestBeacon.id)
                reportLocation(beaconInfos)
            }
            return 10000L
        }
    }

    /**
     * Sends one LOC_REPORT call holding the elapsedRealtime time, which counts from boot, plus the
     * id, lastSeen and distance of every given beacon. It needs an installed scope, because
     * scope!! throws otherwise. Only JSONException is caught and logged.
     */
    internal fun reportLocation(beaconInfos: Array<BeaconInfo>) {
        try {
            val deviceTime = SystemClock.elapsedRealtime()
            val json = jsonObject {
                "time" to deviceTime
                "beacons" to beaconInfos
                        .map { beaconInfo ->
                            jsonObject {
                                "id" to beaconInfo.id
                                "lastSeen" to beaconInfo.lastSeen
                                "distance" to beaconInfo.distance
                            }
                        }
                        .toJsonArray()
            }
            // Replies, errors and status updates are all ignored, so the result of a report has no
            // effect here.
            scope!!.callRpc("LOC_REPORT", json.toString(), object: RpcClient.RpcReplyListener {
                override fun errorOccurred() {
                }

                override fun replyReceived(data: JSONObject) {
                }

                override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {
                }
            })
        } catch (ex: JSONException) {
            log.log(5, TAG, "Failed to report seen beacons. ${ex.message}")
        }
    }

    /**
     * The null check stops repeated enabled loads from creating a second scope or scheduling the
     * callback twice.
     */
    private fun install() {
        if (scope == null) {
            scope = rpcClient.createScope()
            scheduler.scheduleAsync(reporter, 10000L)
        }
    }

    /**
     * Does nothing when not installed, so a disabled load followed by stop leaves nothing to undo.
     */
    private fun uninstall() {
        if (scope != null) {
            scheduler.unschedule(reporter)
            this.scope!!.destroy()
            this.scope = null
        }
    }

    override fun start() {
        prefsListenerHandle = prefsMonitor.usePrefs("enableBleScanner", object: PrefsMonitor.IPrefsUser {
            override fun onLoadPrefs(sharedPreferences: SharedPreferences) {
                if (sharedPreferences.getBoolean("enableBleScanner", false)) {
                    install()
                } else {
                    uninstall()
                }
            }
        })
    }

    override fun stop() {
        prefsMonitor.release(prefsListenerHandle)
        uninstall()
    }

    /**
     * It is declared last but is only read from methods that run after construction.
     */
    internal val TAG = "BeaconReporter"
}
