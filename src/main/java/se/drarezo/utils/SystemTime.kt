/*
 * Holds one process-wide clock that can be swapped for a mock and later restored.
 */
package se.drarezo.utils

object SystemTime {
    var clock: ISystemClock = AndroidSystemClock()

    fun mockClock():MockSystemClock {
        val mock = MockSystemClock()
        clock = mock
        return mock
    }

    fun reset() {
        clock = AndroidSystemClock()
    }

}
