package com.ralberix.android

import android.app.Application
import com.ralberix.android.TestVenue.pumpUntil
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.RalberixHub
import java.util.concurrent.CopyOnWriteArrayList

/** The hub protocol over TLS: preamble and answer, acknowledged measurements, refused tokens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HubConnectionTest {
    /**
     * The listener may append from connection threads while the test thread reads, hence a
     * copy-on-write list.
     */
    private val statuses = CopyOnWriteArrayList<ConnectionStatus>()

    private fun connect(hub: RalberixHub, token: String) = HubConnection().apply {
        setId("4660:S1")
        setConfiguration(SimpleYooBeeConfiguration().apply { setHubHost("127.0.0.1"); setHubPort(hub.port); setoAuthToken(token) })
        setConnectionStatusListener { statuses += it }
        start()
    }

    @Test
    fun nonAsciiPreambleIsSentWholeAndMeasurementsAreAcknowledged() {
        // The token's 5 characters take 8 bytes in UTF-8, so a preamble cut by character count
        // would come up short.
        RalberixHub("t\u00f6k\u20acn").use { hub ->
            val connection = connect(hub, "t\u00f6k\u20acn")
            assertTrue(pumpUntil { connection.isReady })
            assertEquals(listOf(ConnectionStatus.Handshake, ConnectionStatus.INITIATING, ConnectionStatus.CONNECTED), statuses)
            assertEquals("4660:S1", JSONObject(hub.preambles.single()).getString("id"))
            assertEquals(77L, connection.mobileId)
            val measurement = TestVenue.measurement(-60, null)
            connection.consume(measurement)
            connection.consume(TestVenue.measurement(-61, null, seq = 1))
            assertTrue(pumpUntil { hub.packets.size == 2 })
            // Only the first packet is compared byte for byte, and it must equal the full,
            // non-compact serialization.
            assertArrayEquals(measurement.serialize(false).array(), hub.packets[0])
            connection.stop()
            assertTrue(pumpUntil { statuses.last() == ConnectionStatus.DISCONNECTED })
        }
    }

    @Test
    fun refusedTokenStopsTheConnection() {
        RalberixHub("t0ken").use { hub ->
            val connection = connect(hub, "wrong")
            assertTrue(pumpUntil { statuses.lastOrNull() == ConnectionStatus.NotAllowed })
            connection.consume(TestVenue.measurement(-60, null))
            // After the refusal, 300 ms must pass with no packet and no second preamble.
            Thread.sleep(300)
            assertTrue(hub.packets.isEmpty())
            assertEquals(1, hub.preambles.size)
        }
    }
}
