/*
 * Checks Measurement.serialize byte by byte by reading the returned ByteBuffer in order: first a
 * leading short that holds the length of the rest, then the fixed fields, the beacons and the tag
 * data. measurement() gives one heard beacon (MAC2 at -65) with sequence 7 and every tag field
 * set.
 */
package com.ralberix.android

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.ByteBuffer

/** The hub's binary measurement format (Measurement.serialize). */
class MeasurementTest {
    private fun measurement() = TestVenue.measurement(null, -65, seq = 7).apply {
        tagMeasurement.steps = 2
        tagMeasurement.magnetoHeading = 45
        tagMeasurement.gyroHeading = 90
        tagMeasurement.gyroHeadings = byteArrayOf(1, 2, 3)
        tagMeasurement.rotationCount = 5
    }

    /**
     * Drains whatever is left after the position reached by earlier reads.
     */
    private fun ByteBuffer.bytes() = ByteArray(remaining()).also { get(it) }

    @Test
    fun fullFormCarriesBeaconsThenHeadingsAndSteps() {
        val packet = measurement().serialize(false)
        // 48 = the 2 bytes read next + 26 for the one beacon + 20 trailing bytes.
        assertEquals(48, packet.short.toInt())
        assertArrayEquals(byteArrayOf(7, 1), byteArrayOf(packet.get(), packet.get()))
        val beacon = ByteArray(26).also { packet.get(it) }
        assertEquals("c0ffee000002", beacon.copyOf(6).joinToString("") { "%02x".format(it) })
        assertArrayEquals(byteArrayOf(0, 1, 0, 2), beacon.copyOfRange(22, 26))
        assertArrayEquals(byteArrayOf(1, 0, -65, 1, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4, 45, 10, 90, 3, 2, 0), packet.bytes())
    }

    @Test
    fun compactFormReplacesHeadingsAndStepsWithTheTagsTripleAndRotations() {
        val packet = measurement().apply { beaconMeasurements.clear() }.serialize(true)
        // With no beacons the packet is 21 bytes, so the length short reads 19.
        assertArrayEquals(byteArrayOf(0, 19, 7, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 12, 1, 2, 3, 11, 5, 0), packet.bytes())
    }

    @Test
    fun gpsFixIsThreeDoublesWithZeroForAMissingAccuracy() {
        val packet = TestVenue.measurement(null, null).apply {
            tagMeasurement.gpsLatitude = 50.85
            tagMeasurement.gpsLongitude = 4.35
        }.serialize(false)
        assertEquals(packet.limit() - 2, packet.short.toInt())
        // The GPS block is the last 26 bytes: one byte, three 8-byte doubles, then one byte.
        packet.position(packet.limit() - 26)
        assertEquals(13, packet.get().toInt())
        assertEquals(listOf(50.85, 4.35, 0.0), List(3) { packet.double })
        assertEquals(0, packet.get().toInt())
    }
}
