/*
 * Sighted beacon with a fixed id and type, plus updatable distance, last-seen time and optional
 * sensor readings.
 */
package se.drarezo.pager.beacons

class BeaconInfo(val id: String, val beaconType: BeaconType) {
    var distance: Double = 0.0
    var lastSeen: Long = 0
    var batteryVoltage: Double? = null
    var temperature: Double? = null

    enum class BeaconType {
        Eddystone, IBeacon, WiFi, Other
    }
}
