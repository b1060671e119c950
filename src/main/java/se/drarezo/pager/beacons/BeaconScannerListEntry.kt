/*
 * Holds one scanned beacon's id, type, optional name, distance and last-seen time.
 */
package se.drarezo.pager.beacons

class BeaconScannerListEntry(val id: String, val beaconType: BeaconInfo.BeaconType, val name: String?) {
    var distance: Double = 0.toDouble()
    var lastSeen: Long = 0 // From SystemClock.elapsedRealtime()
}
