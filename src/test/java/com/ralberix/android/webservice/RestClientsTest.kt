/*
 * Runs the REST clients against a RestServer that TestVenue fills with its venue's routes; each
 * test instance has its own server, closed after the test. The callback records, for each answer,
 * whether it ran on the main looper, its code and its body, or just that it failed. The first test
 * covers affiliations, venue show, beacon creation, model loading and model identifiers. The
 * second covers the synchronous venue search and its empty, failed and asynchronous failure cases.
 */
package com.ralberix.android.webservice

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import com.ralberix.android.SimpleYooBeeConfiguration
import com.ralberix.android.TestVenue
import com.ralberix.android.TestVenue.pumpUntil
import com.ralberix.android.impl.IBeaconId
import com.ralberix.android.model.Beacon
import com.ralberix.android.model.Model
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.RestServer
import java.util.concurrent.CopyOnWriteArrayList

/** The REST clients against the stand-in server; answers come back on the main thread. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RestClientsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val rest = TestVenue.serve(RestServer())
    private val config = TestVenue.config(rest)
    /**
     * A thread-safe list, since callbacks append to it, whatever thread they run on, while the
     * test polls it.
     */
    private val answers = CopyOnWriteArrayList<String>()
    private val callback = object : AsyncResponse {
        override fun onRequestFinished(code: Int, responseBody: String?) {
            // For example: true 200 {"id":31} for the venue show answered on the main thread.
            answers += "${Looper.myLooper() == Looper.getMainLooper()} $code $responseBody"
        }
        override fun onRequestFailed() { answers += "failed" }
    }

    @After
    fun close() = rest.close()

    @Test
    fun clientsCallTheServerAndAnswerOnTheMainThread() {
        TestVenue.online(app)
        rest.routes["GET /1.0/affiliations/self"] = { RestServer.Response(200, """{"name":"Care","uuids":["$UUID2"]}""") }
        rest.routes["GET /1.0/infrastructure/venues/show/31"] = { RestServer.Response(200, """{"id":31}""") }
        rest.routes["PUT /1.0/infrastructure/beacons/new"] = { RestServer.Response(201, """{"id":5}""") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // This call takes no callback and its result shows only as the uuids preference, so the
        // wait below counts two answers.
        Affiliations.cacheAffiliationInfo(app, null, config)
        Venues.handleShow(31, app, callback, config)
        Beacons.handleNew(Beacon().apply { setMac(TestVenue.MAC1) }, activity, callback, config)
        assertTrue(pumpUntil { answers.size == 2 })
        // Compared as sets because the two requests may finish in either order.
        assertEquals(setOf("true 200 {\"id\":31}", "true 201 {\"id\":5}"), answers.toSet())
        assertEquals(setOf(UUID2), PreferenceManager.getDefaultSharedPreferences(app).getStringSet("uuids", null))
        val put = rest.requests.single { it.method == "PUT" }
        // The beacon PUT carries the configured token as a bearer header and the beacon's MAC in
        // its JSON body.
        assertEquals("Bearer t0ken", put.headers["authorization"])
        assertTrue(put.body, put.body.contains("\"mac\":\"${TestVenue.MAC1}\""))

        // The Test version shows up as model-version=test, next to the engine version, in the
        // model request's query.
        Models.setVersion(app, Model.Version.Test)
        val models = CopyOnWriteArrayList<Model>()
        Models.asyncLoad(TestVenue.ID, app, null, object : AsyncModelResponse {
            override fun onModelLoaded(model: Model?, code: Int) { models += model!! }
            override fun onRequestFailed() {}
        }, config)
        assertTrue(pumpUntil { models.isNotEmpty() })
        assertEquals("Test hall", models[0].venue.address.name)
        assertEquals("engine-version=1.0-centroid&model-version=test", rest.requests.last().query)
        // Identifiers for the same venue load directly, and a lower-case MAC matches.
        val identifiers = ModelRequest(TestVenue.ID).loadIdentifiers(app, config)
        assertTrue(identifiers.matchBeacons(listOf("c0:ff:ee:00:00:02"), emptyList()))
    }

    @Test
    fun venueSearchSendsBeaconsAndGpsAndReadsOnlySuccessfulBodies() {
        val search = VenueSearchRequest()
        search.addMacAddresses(listOf("c0:ff:ee:00:00:01"))
        search.addIBeaconIds(listOf(IBeaconId("${TestVenue.UUID} 0001 0002")))
        search.setGpsCoordinate(50.85, 4.35)
        assertEquals("""{"id":31,"address":{"name":"Test hall"}}""", search.execute(config))
        // The query lists MACs, iBeacon ids, then latitude and longitude; an iBeacon id is sent as
        // UUID, major and minor separated by spaces.
        assertEquals("beacon-mac-id=c0:ff:ee:00:00:01&beacon-uuid=${TestVenue.UUID} 0001 0002&latitude=50.85&longitude=4.35",
            rest.requests.last().query)

        rest.routes["GET /1.0/infrastructure/venues/search"] = { RestServer.Response(404, "no venue") }
        // A non-success answer gives an empty string instead of its body, while httpReponseCode
        // still gives the status.
        assertEquals("", search.execute(config))
        assertEquals(404, search.httpReponseCode())
        val nowhere = SimpleYooBeeConfiguration().apply { setApiURL("http://127.0.0.1:1") }
        // When the server can't be reached, execute gives null and requestFailed turns true.
        assertEquals(null, search.execute(nowhere))
        assertTrue(search.requestFailed())
        Venues.handleSearch(listOf("c0:ff:ee:00:00:01"), emptyList(), null, null, app, callback, nowhere)
        assertTrue(pumpUntil { answers.isNotEmpty() })
        // The asynchronous search against the same unreachable server reports only through
        // onRequestFailed.
        assertEquals("failed", answers.single())
    }

    private companion object {
        const val UUID2 = "11111111-2222-3333-4444-555555555555"
    }
}
