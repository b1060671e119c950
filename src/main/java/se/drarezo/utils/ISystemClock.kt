/*
 * Abstracts elapsed time so callers can read it through a swappable implementation.
 */
package se.drarezo.utils

interface ISystemClock {
    fun elapsedRealtime(): Long
}
