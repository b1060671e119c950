/*
 * Runs BLE beacon scanning through the AltBeacon library and keeps a short-lived list of the
 * beacons it has seen. start registers a settings callback that binds or unbinds the BeaconManager
 * according to enableBleScanner and applies the scan periods. Once the service connects, ranging
 * begins, and each ranging batch becomes BeaconInfo entries keyed by a type-prefixed id. Each
 * entry is reported to statusReporter and pushed to any attached scanner fragment. beaconInfoList
 * is the shared state, guarded by its own lock, and entries unseen for 15 seconds are pruned
 * gradually; stop releases the settings and undoes ranging and binding.
 */
package se.drarezo.pager.beacons

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.max

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.ArmaRssiFilter

import se.drarezo.pager.R
import se.drarezo.pager.client.IStartable
import se.drarezo.pager.client.NotificationBarHandler
import se.drarezo.utils.android.SettingsMonitor
import se.drarezo.utils.logging.IBxoLog

@Singleton
class BeaconMonitor @Inject constructor(
    private val log: IBxoLog,
    private val context: Application,
    private val statusReporter : BeaconStatusReporter,
    private val notificationBarHandler: NotificationBarHandler,
    private val settingsMonitor: SettingsMonitor): IStartable,
    BeaconConsumer {
    /**
     * Created lazily on the first enable and kept afterwards, so it stays null until the scanner
     * has been enabled once; that is why configureBeaconManager accepts null.
     */
    private var beaconManager: BeaconManager? = null
    /**
     * True between bind and unbind, so stop and a disabled setting only unbind a manager that is
     * actually bound.
     */
    private var isBound = false
    /**
     * Shared between the ranging callback and outside callers; every access in this class locks on
     * the list itself.
     */
    private val beaconInfoList = mutableListOf<BeaconInfo>()
    private var scannerFragment: BeaconScannerFragment? = null
    private val TAG = "BeaconMonitor"
    private val IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
    /**
     * Prefixes keep ids of different beacon types apart in findBeaconInfo, so an iBeacon and
     * another beacon with equal identifiers get separate entries; unknown layouts get no prefix.
     */
    private val IBEACON_PREFIX = "2:"
    private val EDDYSTONE_PREFIX = "1:"
    /**
     * Null identifiers match every beacon, so ranging covers all beacons the parsers recognise.
     */
    private val rangingRegion : Region = Region("myRangingUniqueId", null, null, null)
    /**
     * Handle returned by usePrefs and handed back to release in stop.
     */
    private var prefsUser: Any? = null

    /**
     * Prunes at most one expired entry, then returns a copy that callers can iterate without
     * holding the lock.
     */
    val currentBeacons : Array<BeaconInfo>
        get() {
            synchronized(beaconInfoList) {
                removeExpiredBeaconInfos()
                return beaconInfoList.toTypedArray()
            }
        }

    /**
     * Unlike currentBeacons this does not prune, so the result can include entries older than 15
     * seconds.
     */
    fun getCurrentBeaconsFiltered(filter : (b: BeaconInfo) -> Boolean) : Array<BeaconInfo> {
        synchronized(beaconInfoList) {
            return beaconInfoList.filter(filter).toTypedArray()
        }
    }

    /**
     * These three overrides make the Application the context through which the library binds its
     * scanning service.
     */
    override fun getApplicationContext(): Context {
        return context
    }

    override fun unbindService(serviceConnection: ServiceConnection) {
        context.unbindService(serviceConnection)
    }

    override fun bindService(intent: Intent, serviceConnection: ServiceConnection, i: Int): Boolean {
        return context.bindService(intent, serviceConnection, i)
    }

    override fun start() {
        // Each time settingsMonitor invokes the callback, setup runs first so the manager exists,
        // then the periods are applied; with no manager yet, configureBeaconManager returns at
        // once.
        prefsUser = settingsMonitor.usePrefs(arrayOf("enableBleScanner", "bleSleepTime", "bleScanTime")) { prefs ->
            setup(prefs)
            configureBeaconManager(beaconManager, prefs)
        }
    }

    override fun stop() {
        settingsMonitor.release(prefsUser)

        // Guarded so that calling stop before any enable, or after a disable, leaves the manager
        // alone; beaconManager itself is kept for a later start.
        if (isBound) {
            beaconManager?.let {
                // Undo the subscribe
                it.removeAllRangeNotifiers()
                it.stopRangingBeaconsInRegion(rangingRegion)
                // Undo the configure
                it.unbind(this)
            }
            isBound = false
        }
    }

    private fun configureBeaconManager(bm: BeaconManager?, prefs: SharedPreferences) {
        if (bm == null) {
            return
        }

        // The stored values are in milliseconds; clamp them at 300 ms so the
        // scanner doesn't pummel the system.
        bm.setForegroundBetweenScanPeriod(max(300L, prefs.getInt("bleSleepTime", 1000).toLong()))
        // A stored 200 becomes 300 ms, while 1000 stays 1000.
        bm.setForegroundScanPeriod(max(300L, prefs.getInt("bleScanTime", 1000).toLong()))
        // Pushes the new periods to a scan that is already running.
        bm.updateScanPeriods()
    }

    private fun initializeBeaconManager(prefs: SharedPreferences) {
        if (null == beaconManager) {
            val bm = BeaconManager.getInstanceForApplication(context)

            configureBeaconManager(bm, prefs)

            // This is a static setting, so it applies process-wide and smooths RSSI readings
            // before distance is computed.
            BeaconManager.setRssiFilterImplClass(ArmaRssiFilter::class.java)

            // iBeacons.
            bm.beaconParsers.clear()
            bm.beaconParsers.add(BeaconParser().setBeaconLayout(IBEACON_LAYOUT))

            // Eddystone telemetry.
            bm.beaconParsers.add(BeaconParser().setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15"))

            // Eddystone-UID.
            bm.beaconParsers.add(BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"))

            // Eddystone-URL.
            bm.beaconParsers.add(BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v"))

            // Clear any earlier ranging
            bm.removeAllRangeNotifiers()
            bm.stopRangingBeaconsInRegion(rangingRegion)

            // Always scan as a foreground service.
            bm.enableForegroundServiceScanning(notificationBarHandler.createRunningNotification(), R.string.running_notification_text)
            // Foreground-service scanning replaces scheduled scan jobs.
            bm.setEnableScheduledScanJobs(false)

            // Assigned only after full setup, so the null check above keeps this block from
            // running twice.
            beaconManager = bm

            log.log(Log.VERBOSE, TAG, "BeaconManager initialized.")
        }
    }

    private fun setup(prefs: SharedPreferences) {
        if (prefs.getBoolean("enableBleScanner", false)) {
            log.log(Log.DEBUG, TAG, "BLE Scanner enabled.")
            initializeBeaconManager(prefs)
            // After bind, the library calls onBeaconServiceConnect once its service is connected,
            // and that call starts ranging.
            beaconManager!!.bind(this)
            isBound = true
        } else {
            log.log(Log.DEBUG, TAG, "BLE Scanner disabled.")
            if (isBound) {
                // isBound is only set after a manager was created, so the assertion holds here.
                beaconManager!!.unbind(this)
                isBound = false
            }
        }
    }

    override fun onBeaconServiceConnect() {
        // The notifier is added before ranging starts so that the first batch has a receiver.
        beaconManager!!.addRangeNotifier(rangeNotifier)

        try {
            beaconManager!!.startRangingBeaconsInRegion(rangingRegion)
        } catch (e: RemoteException) {
            log.log(Log.WARN, TAG, "Failed to start ranging beacons: ${e.message}")
        }
    }

    private val rangeNotifier = object : RangeNotifier {
        // Each beacon is classified by service UUID, type code and manufacturer; the fragment is
        // then refreshed once per batch, even when the batch is empty.
        override fun didRangeBeaconsInRegion(collection: Collection<Beacon>, region: Region) {
            for (beacon: Beacon in collection) {
                val serviceUuid = beacon.serviceUuid
                val beaconTypeCode = beacon.beaconTypeCode
                val manufacturer = beacon.manufacturer
                // Make the debug monitoring easier.
                val m = String.format("S: %d, t: %d, m: %x.", serviceUuid, beaconTypeCode, manufacturer)
                Log.d(TAG, m)
                // Only these branches add entries; URL frames are skipped and never appear in the
                // list.
                if (serviceUuid == 0xfeaa && beaconTypeCode == 0x00) {
                    // This is an Eddystone-UID.
                    handleEddyStoneUid(beacon)
                } else if (serviceUuid == 0xfeaa && beaconTypeCode == 0x10) {
                    // URL, ignore
                } else if (manufacturer == 0x004c && beaconTypeCode == 0x0215) {
                    // This is an iBeacon
                    addBeaconInfo(BeaconInfo.BeaconType.IBeacon, IBEACON_PREFIX + beacon.id2.toString() + "-" + beacon.id3, beacon.distance, false, 0.0, false, 0.0)

                } else {
                    // Unknown beacon layout
                    addBeaconInfo(BeaconInfo.BeaconType.Other, beacon.id2.toString() + "-" + beacon.id3, beacon.distance, false, 0.0, false, 0.0)
                }
            }
            doneAddingBeacons()
        }
    }

    /**
     * The id joins both identifiers as uppercase two-digit hex per byte, e.g. bytes 0A FF and 01
     * give "1:0AFF-01".
     */
    private fun handleEddyStoneUid(b: Beacon) {
        val id1: Identifier = b.id1
        val id2: Identifier = b.id2

        val sb = StringBuilder()
        sb.append(EDDYSTONE_PREFIX)
        id1.toByteArray().forEach { sb.append(String.format("%02X", it)) }
        sb.append("-")
        id2.toByteArray().forEach { sb.append(String.format("%02X", it)) }
        var batteryVoltage = 0.0
        var temperature = 0.0
        var hasTelemetry = false
        var hasTemperature = false
        // Without extra data the flags stay false, and addBeaconInfo keeps any earlier temperature
        // and voltage for this id.
        if (b.extraDataFields.size > 0) {
            val telemetryVersion: Long = b.extraDataFields[0]
            // Millivolts to volts: 3000 gives 3.0.
            batteryVoltage = (b.extraDataFields[1].toFloat() / 1000f).toDouble()
            // Read as a signed 16-bit value scaled by 256: 6784 gives 26.5, and 0xFF00 becomes
            // -256, then -1.0.
            temperature = (b.extraDataFields[2].toShort().toFloat() / 256.0f).toDouble()
            val pduCount: Long = b.extraDataFields[3]
            val uptime: Long = b.extraDataFields[4]
            hasTelemetry = true
            hasTemperature =  true

            Log.d(TAG, "The above beacon is sending telemetry version $telemetryVersion, has been up for : $uptime seconds, has a battery level of $batteryVoltage V, temperature $temperature C, and has transmitted $pduCount advertisements.")
        }
        addBeaconInfo(BeaconInfo.BeaconType.Eddystone, sb.toString(), b.distance, hasTemperature, temperature, hasTelemetry, batteryVoltage)
    }

    private fun doneAddingBeacons() {
        updateScannerFragment()
    }

    /**
     * Linear search; callers hold the list lock.
     */
    private fun findBeaconInfo(id: String) : BeaconInfo? {
        for (beaconInfo in beaconInfoList) {
            if (beaconInfo.id == id) {
                return beaconInfo
            }
        }

        return null
    }

    /**
     * Updates the entry with this id or adds a new one, stamping lastSeen with elapsedRealtime so
     * that pruning ignores wall-clock changes. Temperature and voltage are overwritten only when
     * flagged as measured. Every call reports the entry and prunes at most one stale one.
     */
    private fun addBeaconInfo(beaconType: BeaconInfo.BeaconType, id: String, distance: Double, hasTemperature : Boolean, temperature: Double, hasBatteryVoltage: Boolean, batteryVoltage : Double) {
        synchronized(beaconInfoList) {
        var beaconInfo = findBeaconInfo(id)

        if (null != beaconInfo) {
            beaconInfo.distance = distance
            beaconInfo.lastSeen = SystemClock.elapsedRealtime()

            if (hasTemperature) {
                beaconInfo.temperature = temperature
            }

            if (hasBatteryVoltage) {
                beaconInfo.batteryVoltage = batteryVoltage
            }

            statusReporter.reportBeaconSeen(beaconInfo)
        } else {
            beaconInfo = BeaconInfo(id, beaconType)

            beaconInfo.distance = distance
            beaconInfo.lastSeen = SystemClock.elapsedRealtime()

            if (hasTemperature) {
                beaconInfo.temperature = temperature
            }

            if (hasBatteryVoltage) {
                beaconInfo.batteryVoltage = batteryVoltage
            }
            beaconInfoList.add(beaconInfo)
            statusReporter.reportBeaconSeen(beaconInfo)
        }

        removeExpiredBeaconInfos()
        }
    }

    private fun removeExpiredBeaconInfos() {
        // Entries last seen more than 15 seconds ago count as expired.
        val limit = SystemClock.elapsedRealtime() - 15000
        for (beaconInfo in beaconInfoList) {
            if (beaconInfo.lastSeen < limit) {
                beaconInfoList.remove(beaconInfo)
                // Leaving the loop right after remove also avoids a
                // ConcurrentModificationException from iterating the modified list; remaining
                // stale entries are removed on later calls.
                break // Do a bit at a time
            }
        }
    }

    /**
     * Attaching a fragment pushes the current list to it at once rather than waiting for the next
     * scan.
     */
    @Synchronized
    fun setScannerFragment(fragment: BeaconScannerFragment) {
        scannerFragment = fragment
        updateScannerFragment()
    }

    /**
     * Takes this object's lock, then the list lock; no method here takes them in the reverse
     * order. Entries are sent without pruning.
     */
    @Synchronized
    fun updateScannerFragment() {
        synchronized(beaconInfoList) {
            beaconInfoList.forEach {
                scannerFragment?.addBeaconInfo(it.beaconType, it.id, it.distance)
            }
        }
        scannerFragment?.doneAddingBeacons()
    }

    /**
     * Afterwards updates are dropped until setScannerFragment is called again.
     */
    @Synchronized
    fun clearScannerFragment() {
        scannerFragment = null
    }
}
