/*
 * Decides whether the closest beacon should be reported: yes when nothing has been reported yet or
 * the id changed (case-sensitive), otherwise only after 60 seconds have passed since hasReported
 * was last called.
 */
package se.drarezo.pager.beacons

import android.os.SystemClock

class BeaconReportingDiscriminator {
    var lastReportedClosestBeaconId: String? = null
    var lastReportTime: Long = 0

    fun shouldReport(closestBeaconId: String): Boolean {
        val clbi = lastReportedClosestBeaconId
        return if (clbi == null) true
        else if (!clbi.equals(closestBeaconId, false)) true
        else SystemClock.elapsedRealtime() > lastReportTime + 60000
    }

    fun hasReported(closestBeaconId: String) {
        lastReportedClosestBeaconId = closestBeaconId
        lastReportTime = SystemClock.elapsedRealtime()
    }
}
