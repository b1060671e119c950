package se.drarezo.utils

/**
 * A clock that stands still until time is set.
 */
class MockSystemClock : ISystemClock {
    var time: Long = 0

    override fun elapsedRealtime(): Long {
        return time
    }
}
