/*
 * Backs ISystemClock with Android's elapsed milliseconds since boot, sleep included.
 */
package se.drarezo.utils

import android.os.SystemClock

class AndroidSystemClock : ISystemClock {
    override fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }
}
