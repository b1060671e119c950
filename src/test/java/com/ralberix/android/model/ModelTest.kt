/*
 * Reads one model zip, written from TestVenue's bytes, through both Model and ModelIdentifiers,
 * and checks what each gives. The first test covers the venue's settings, annotations, global
 * transform and geofences, the beacons' cells, cell lookup by point, RSSI models, cell JSON,
 * trajectories and the default RSSI model. The second test covers beacon matching by MAC or
 * iBeacon id, and GPS matching by latitude and longitude.
 */
package com.ralberix.android.model

import android.app.Application
import android.graphics.PointF
import com.ralberix.android.SimpleYooBeeConfiguration
import com.ralberix.android.TestVenue
import com.ralberix.android.impl.IBeaconId
import com.ralberix.android.impl.ModelIdentifiers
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
import java.io.File

/** Reading a model zip: venue, beacons, cells, RSSI models, trajectories, and the identifiers the caches match on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModelTest {
    /**
     * JUnit builds a new instance for each test, so the zip is rewritten in the app's files
     * directory before every test and both readers open the same bytes.
     */
    private val file = File(RuntimeEnvironment.getApplication().filesDir, "m.zip").apply { writeBytes(TestVenue.zip()) }
    private val configuration = SimpleYooBeeConfiguration()

    @Test
    fun modelGivesVenueBeaconsCellsAndRssiModels() {
        val model = Model(configuration, file)
        val venue = model.venue
        assertEquals(listOf("path-loss=20"), venue.settings)
        assertEquals(VenueAnnotations.DeploymentState.Deployed, venue.annotations.deploymentState)
        val corner = floatArrayOf(10f, 5f).also { venue.globalTransform.mapPoints(it) }
        // The expected point for the corner (10, 5) is x*0.00001+4.35 and y*0.00001+50.85; the
        // first value is a longitude and the second a latitude.
        assertArrayEquals(floatArrayOf(4.3501f, 50.85005f), corner, 1e-5f)
        assertEquals("Reception", venue.floors[0].geofences[0].name)
        assertEquals(listOf(100L, 100L), model.beacons.map { it.cellId })
        assertEquals(listOf(100L), model.getCellIds(PointF(5f, 5f)))
        // A point in no cell gives an empty list, not an error.
        assertTrue(model.getCellIds(PointF(20f, 5f)).isEmpty())
        assertEquals(100L, model.getRssiModels(100).single().anchorsCell)
        assertEquals("{}", model.getCellJson(999))
        assertEquals("corridor", model.trajectories.single().name)
        assertEquals("""{"rssi-1m":-40,"path-loss":20}""", model.defaultRssiModelJson)
    }

    @Test
    fun identifiersMatchBeaconsInAnyMacCaseAndGpsWithinTheVenue() {
        val identifiers = ModelIdentifiers(configuration, file)
        assertTrue(identifiers.matchBeacons(listOf("c0:ff:ee:00:00:01"), emptyList()))
        assertTrue(identifiers.matchBeacons(emptyList(), listOf(IBeaconId("${TestVenue.UUID} 0001 0002"))))
        assertFalse(identifiers.matchBeacons(listOf("c0:ff:ee:00:00:09"), listOf(IBeaconId("${TestVenue.UUID} 0001 0009"))))
        // The same mapped corner, now given latitude first, lies in the venue; 0.01 degree further
        // north does not match, and neither does a null latitude.
        assertTrue(identifiers.matchGps(50.85005, 4.3501))
        assertFalse(identifiers.matchGps(50.86, 4.3501))
        assertFalse(identifiers.matchGps(null, 4.3501))
    }
}
