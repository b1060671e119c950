/*
 * Runs YooBeeEngine against venue 31 on a fresh RestServer for each test, closed after each, and
 * records every state and every position with its fence ids. engine() marks the device online,
 * sets the REST configuration and both listeners, and only then starts, so the first state change
 * is captured. Tests feed measurements through consume and poll with pumpUntil while the engine's
 * threads search, download, cache and track.
 */
package com.ralberix.android

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.ralberix.android.PositioningEngine.State
import com.ralberix.android.TestVenue.measurement
import com.ralberix.android.TestVenue.pumpUntil
import com.ralberix.android.impl.ModelCache
import com.ralberix.android.impl.Utils
import com.ralberix.android.model.Geofence
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.RestServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The on-device engine finds venue 31 on the REST stand-in, positions with the native tracker, fences. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class YooBeeEngineTest {
    /**
     * Its body is unused; only its class name is given to the geofence manager as the broadcast
     * target.
     */
    class FenceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    private val app = RuntimeEnvironment.getApplication()
    private val rest = TestVenue.serve(RestServer())
    private val states = CopyOnWriteArrayList<State>()
    private val positions = CopyOnWriteArrayList<Pair<Position, IntArray?>>()

    @After
    fun close() = rest.close()

    private fun engine() = YooBeeEngine(app).apply {
        TestVenue.online(app)
        setConfiguration(TestVenue.config(rest))
        setStateListener { states += it }
        setPositionListener { position, fences -> positions += position to fences }
        start()
    }

    @Test
    fun findsTheVenueDownloadsItsModelPositionsAndLogs() {
        val engine = engine()
        // Turned on before the first measurement, so that measurement is the one line found in
        // engine.csv below.
        engine.enableLogging("runs")
        engine.consume(measurement(-60, -70))
        assertTrue("positioned", pumpUntil { positions.isNotEmpty() })

        assertEquals(listOf(State.SearchingVenue, State.DownloadingModel, State.Initializing, State.Active), states)
        val (position, fences) = positions[0]
        assertEquals(5L, position.floorId)
        // Beacon 1 at x = 2 is heard at -60 and beacon 2 at x = 18 at -70, so x is expected nearer
        // beacon 1; both beacons lie at y = 5.
        assertEquals(6.3, position.x, 0.1)
        assertEquals(5.0, position.y, 0.1)
        assertEquals(50.85005, position.globalPosition.latitude, 1e-5)
        // Position (6.3, 5) lies inside fence 9's square from 0 to 10.
        assertArrayEquals(intArrayOf(9), fences)

        val search = rest.requests[0]
        assertEquals("Bearer t0ken", search.headers["authorization"])
        // The search query carries lower-case MACs and iBeacon ids with four-digit major and
        // minor.
        assertTrue(search.query, search.query.contains("c0:ff:ee:00:00:01") && search.query.contains("${TestVenue.UUID} 0001 0002"))
        assertEquals("/2.0/iloc/models/31", rest.requests[1].path)
        assertEquals("engine-version=1.0-centroid", rest.requests[1].query)
        assertTrue(File(app.cacheDir, "model31.zip").exists())
        engine.stop()
        assertTrue(pumpUntil { states.lastOrNull() == State.Uninitialized })
        // The file is found by walking the "runs" folder; its line has the same layout TraceSource
        // reads, with one MAC, id and RSSI group per beacon.
        val log = File(app.getExternalFilesDir(null), "runs").walk().single { it.name == "engine.csv" }.readText()
        assertEquals("1,null,null,null,null,null,C0:FF:EE:00:00:01,${TestVenue.UUID} 1 1,-60,C0:FF:EE:00:00:02,${TestVenue.UUID} 1 2,-70\n", log)
    }

    @Test
    fun geofenceTransitionsReachListenersAndReceiverUntilTheLifecycleEnds() {
        val engine = engine()
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        // RESUMED, so the lifecycle-bound listener receives events from the start.
        owner.registry.currentState = Lifecycle.State.RESUMED
        val events = CopyOnWriteArrayList<String>()
        engine.geofenceManager.addListener(owner.lifecycle, object : GeofenceTransitionListener {
            override fun onGeofenceEntered(geofence: Geofence) { events += "entered ${geofence.name}" }
            override fun onGeofenceLeft(geofence: Geofence) { events += "left ${geofence.name}" }
        })
        engine.geofenceManager.setGeofenceIntentListener(FenceReceiver::class.java)

        engine.consume(measurement(-60, -70))
        assertTrue(pumpUntil { events.size == 1 })
        // Beacon 2 at x = 18 now dominates, which moves the position out of the fence (x up to 10)
        // and should produce the leave.
        engine.consume(measurement(-90, -45))
        assertTrue(pumpUntil { events.size == 2 && shadowOf(app).broadcastIntents.size == 2 })
        assertEquals(listOf("entered Reception", "left Reception"), events)
        val broadcasts = shadowOf(app).broadcastIntents.map { GeofenceManager.fromIntent(it) }
        assertEquals(listOf(true, false), broadcasts.map { it.isEntered })
        assertEquals(9, broadcasts[1].geofence.id)
        assertEquals(FenceReceiver::class.java.name, shadowOf(app).broadcastIntents[0].component!!.className)

        // Once the owner is destroyed the listener gets nothing more, while the registered
        // receiver still gets the third broadcast.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        engine.consume(measurement(-60, -70))
        assertTrue(pumpUntil { shadowOf(app).broadcastIntents.size == 3 })
        assertEquals(2, events.size)
    }


    @Test
    fun refusedSearchIsNotRepeatedAndAnOfflineDeviceReportsNetworkError() {
        rest.routes["GET /1.0/infrastructure/venues/search"] = { RestServer.Response(404) }
        val engine = engine()
        engine.consume(measurement(-60, -70))
        assertTrue(pumpUntil { states == listOf(State.SearchingVenue, State.Uninitialized) })
        engine.consume(measurement(-60, -70))
        // Pumps for 500 ms with no exit condition, giving a repeated search time to happen.
        pumpUntil(500) { false }
        assertEquals(1, rest.requests.size)

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Capabilities without internet make the device count as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // A MAC outside venue 31, sent while offline, is expected to end in NetworkError.
        engine.consume(measurement(-60, null).apply { beaconMeasurements[0].anchorMac = Utils.macStringToByteArray("C0:FF:EE:00:00:07") })
        assertTrue(pumpUntil { states.lastOrNull() == State.NetworkError })
    }

    @Test
    fun cachedModelIsFoundByItsUpperCaseMacsWithoutSearching() {
        ModelCache.storeModel(app, TestVenue.ID, TestVenue.zip().inputStream())
        // Answers 304 whenever the request is conditional, so the cached model stays in use.
        rest.routes["GET /2.0/iloc/models/31"] = { RestServer.Response(if (it.headers["if-modified-since"] != null) 304 else 200) }
        val engine = engine()
        // With UUIDs cleared only the MACs can match the cached beacons.json, which lists them in
        // upper case.
        engine.consume(measurement(-60, -70).apply { beaconMeasurements.forEach { it.anchorUuid = null } })
        assertTrue(pumpUntil { positions.isNotEmpty() })
        assertEquals(listOf(State.Initializing, State.Active), states)
        assertTrue(pumpUntil { rest.requests.isNotEmpty() })
        assertTrue(rest.requests.none { it.path.endsWith("/search") })
        // The revalidation sends venues.json's lastModifiedDate as If-Modified-Since.
        assertEquals("Wed, 01 Jan 2020 00:00:00 GMT", rest.requests.single().headers["if-modified-since"])
    }

    @Test
    fun undeployedVenueMakesPositioningUnavailable() {
        // Re-registers the model route with a zip whose deploymentState is Undeployed.
        TestVenue.serve(rest, TestVenue.zip(deployment = "Undeployed"))
        val engine = engine()
        engine.consume(measurement(-60, -70))
        assertTrue(pumpUntil { states.lastOrNull() == State.PositioningUnavailable })
        engine.consume(measurement(-60, -70))
        pumpUntil(500) { false }
        assertTrue(positions.isEmpty())
        // After PositioningUnavailable, a second measurement neither produces a position nor
        // changes the state sequence.
        assertEquals(listOf(State.SearchingVenue, State.DownloadingModel, State.PositioningUnavailable), states)
    }
}
