package se.drarezo.pager.ralberix

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.hardware.Sensor
import android.hardware.SensorManager
import com.ralberix.android.TestVenue
import com.ralberix.android.impl.YooBeeService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.host.PagerHost
import standin.PagerServer
import standin.RalberixHub

/** The server's CONFIG names the hub; RalberixService streams iBeacon readings and headings to it over TLS. */
@RunWith(RobolectricTestRunner::class)
class HubStreamingTest {
    @Test
    fun serverConfigStartsStreamingBeaconsAndHeadingsToTheHub() {
        // The hub is created with the same secret that the config later sends as its token; `use`
        // closes the hub and the server even when an assertion fails.
        RalberixHub("s3cret").use { hub ->
            PagerServer(PagerHost.KEY).use { server ->
                val host = PagerHost(server)
                host.bindable(YooBeeService::class.java)
                val adapter = BluetoothAdapter.getDefaultAdapter()
                // Bluetooth is switched on in the shadow adapter and a game rotation vector sensor
                // is registered, so the service has a scanner and a heading source.
                shadowOf(adapter).setEnabled(true)
                val sensors = shadowOf(host.app.getSystemService(SensorManager::class.java))
                val rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR)
                sensors.addSensor(rotation)
                host.provision()
                // The serverId stored here is the part after the colon in the preamble id checked
                // below.
                host.prefs.edit().putString("serverId", "S1").commit()
                host.launch()
                // The config is sent only after the app has synced with the server at least once.
                assertTrue("online", host.pumpUntil { server.syncs > 0 })

                server.send(config(server, hub, "s3cret"))
                assertTrue("connected", host.pumpUntil { log().contains("Connected to hub") })
                // single() also asserts that the hub got exactly one preamble.
                val preamble = JSONObject(hub.preambles.single())
                assertEquals("4660:S1", preamble.getString("id"))
                assertEquals("v1.3", preamble.getString("protocol"))

                // Heading 270 degrees (a quarter turn about the vertical) and two adverts of one beacon.
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(rotation).setValues(floatArrayOf(0f, 0f, 0.70710677f, 0.70710677f)).build(), rotation)
                val scanner = shadowOf(adapter.bluetoothLeScanner)
                // Counting the packets first means only packets that arrive after the adverts are
                // inspected.
                val before = hub.packets.size
                // The shadow scanner delivers nothing by itself, so each result is handed to the
                // callback of every active scan whose filters match it. Two adverts from one
                // device at -60 and -70 give the averaged -65 checked below.
                for (rssi in intArrayOf(-60, -70)) {
                    val result = ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:01"), ScanRecord.parseFromBytes(TestVenue.advert(2)), rssi, 0)
                    scanner.activeScans.filter { s -> s.scanFilters().any { it.matches(result) } }
                        .forEach { it.scanCallback()!!.onScanResult(1, result) }
                }
                assertTrue("beacon sent", host.pumpUntil { hub.packets.drop(before).any { it[3].toInt() == 1 } })
                val packet = hub.packets.drop(before).first { it[3].toInt() == 1 }.map { it.toInt() }
                // The packet values are signed, so they are masked with 0xFF to compare them with
                // the device address bytes 0xC0, 0xFF, 0xEE, 0, 0, 1.
                assertEquals(listOf(0xC0, 0xFF, 0xEE, 0, 0, 1), packet.subList(4, 10).map { it and 0xFF })
                assertEquals(listOf(1, 0, -65, 1), packet.subList(30, 34))     // the averaged RSSI, then the tag block
                assertEquals(listOf(2, 10, 45, 3, 0), packet.subList(42, 47))  // gyro heading 270 degrees, steps

                // Clearing the token turns the service off.
                server.send(config(server, hub, ""))
                assertTrue(host.pumpUntil { log().takeLast(2) == listOf("Ralberix Service disabled.", "Disconnected from hub") })
                // The shadow application only records the stop, so onDestroy is then called by
                // hand.
                assertEquals(YooBeeService::class.java.name, shadowOf(host.app).nextStoppedService.component!!.className)
                host.services[YooBeeService::class.java]!!.onDestroy()
            }
        }
    }

    private fun config(server: PagerServer, hub: RalberixHub, token: String) = Tag(139.toByte(), arrayOf(Tag(3, 60),
        Tag(10, 0), Tag(7, -1), Tag(8, "127.0.0.1:${server.port}"), Tag(25, "127.0.0.1:${hub.port}"), Tag(26, token)))

    /**
     * Returns the messages ShadowLog captured under the service's tag, in order.
     */
    private fun log() = ShadowLog.getLogsForTag("RalberixService").map { it.msg }
}
