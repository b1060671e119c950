/*
 * Starts TraceSource, CsvSource and SimulatedDataSource through run, which wires a Recorder, waits
 * for two measurements, stops the source and checks timing. The test then checks how each source
 * maps its input into Measurement fields.
 */
package com.ralberix.android

import android.app.Application
import com.ralberix.android.TestVenue.pumpUntil
import com.ralberix.android.impl.CsvSource
import com.ralberix.android.impl.TraceSource
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.RestServer
import java.util.concurrent.CopyOnWriteArrayList

/** Trace, CSV and simulated sources feed their consumer one measurement per period. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReplaySourcesTest {
    /** A user's consumer: keeps what it gets, with the arrival time. */
    class Recorder : MeasurementConsumer {
        val got = CopyOnWriteArrayList<Pair<Long, Measurement>>()
        /**
         * Arrival time in milliseconds from System.nanoTime, the same clock run uses for its
         * start.
         */
        override fun consume(measurement: Measurement) { got += System.nanoTime() / 1000000 to measurement }
        override fun getMobileId() = -1L
        override fun isReady() = true
        override fun setConfiguration(configuration: YooBeeConfiguration?) {}
        override fun start() {}
        override fun stop() {}
        override fun getAllTypeIds() = emptyMap<String, Long>()
    }

    /** Runs the source until the consumer got two measurements, the second no sooner than one period after start. */
    private fun run(source: MeasurementDataSource, periodMs: Long): Recorder {
        val recorder = Recorder()
        source.setMeasurementConsumer(recorder)
        // Read before start, so the measured gap covers the whole first period.
        val start = System.nanoTime() / 1000000
        source.start(RuntimeEnvironment.getApplication())
        assertTrue(pumpUntil { recorder.got.size >= 2 })
        source.stop()
        assertFalse(source.isRunning)
        // Only the second arrival is timed, because the first may come as soon as the source
        // starts.
        assertTrue(recorder.got[1].first - start >= periodMs)
        return recorder
    }

    @Test
    fun traceCsvAndSimulatedSourcesFeedOneMeasurementPerPeriod() {
        val trace = TraceSource(("1,null,null,null,null,null,${TestVenue.MAC1},${TestVenue.UUID} 1 1,-60\n" +
            "2,100,null,50.85,4.35,5.0,${TestVenue.MAC2},${TestVenue.UUID} 1 2,-70\n").byteInputStream())
        // At speed factor 5 only 200 ms are required before the second measurement, against 1000
        // ms for the two sources below.
        trace.setSpeedFactor(5f)
        val traced = run(trace, 200)
        val (first, second) = traced.got.map { it.second }
        assertEquals(-60, first.beaconMeasurements[0].rssi!!.toInt())
        // The trace's major and minor "1 1" are expected back as four-digit "0001 0001" in the
        // id's string form.
        assertEquals("${TestVenue.UUID} 0001 0001", first.beaconMeasurements[0].getIBeaconId().toString())
        assertEquals(100, second.tagMeasurement.magnetoHeading!!.toInt())
        assertEquals(50.85, second.tagMeasurement.gpsLatitude!!, 1e-9)

        val csv = run(CsvSource(("obs_heading,obs_steps,tag,rssi_0_f,rssi_0_a,rssi_0_P,rssi_1_f,rssi_1_a,rssi_1_P\n" +
            "1.5708,2,0,7,-59,-61.4,-1,0,0\n-1.5708,1,0,7,-59,-65,-1,0,0\n").byteInputStream()), 1000)
        val row = csv.got[0].second
        // The heading is a signed byte, so masking with 0xFF reads it as 0..255; the first row's
        // 1.5708 must give 135.
        assertEquals(135, row.tagMeasurement.magnetoHeading!!.toInt() and 0xFF)
        assertArrayEquals(byteArrayOf(7, 0, 0, 0), row.beaconMeasurements.single().anchorMajor)
        // The expected -61 follows rssi_0_P (-61.4) rather than rssi_0_a (-59); single() above
        // requires the second group, whose f is -1, to add no beacon.
        assertEquals(-61, row.beaconMeasurements.single().rssi!!.toInt())

        val app = RuntimeEnvironment.getApplication()
        TestVenue.online(app)
        TestVenue.serve(RestServer()).use { rest ->
            val simulated = run(SimulatedDataSource(app, TestVenue.config(rest), TestVenue.ID, "corridor"), 1000)
            val walk = simulated.got[0].second
            assertEquals(1, walk.beaconMeasurements[0].deploymentId)
            assertEquals(5L, walk.beaconMeasurements[0].floorId)
            // Every corridor vertex has y = 5, and venue 31's global transform gives latitude
            // 50.85 + 0.00001 × 5 = 50.85005.
            assertEquals(50.85005, walk.tagMeasurement.gpsLatitude!!, 1e-4)
        }
    }
}
