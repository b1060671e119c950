/*
 * Holds a beacon's id and position as read-only strings.
 */
package se.drarezo.pager.beacons

class BeaconConfiguration(
    val id: String,
    val position: String
)
