/*
 * Each test starts the app through PagerHost against a PagerServer and feeds BLE scan results to
 * Robolectric's shadow LE scanner. AltBeacon's BeaconService, bound for real, ranges those
 * results. The tests then check the RPC calls the server records (panic alarm, seen beacons,
 * location reports, database fetch, beacon registration) and what the scanner and adding screens
 * show. Prefs, permissions and scan results must all be set before host.start(). @After resets
 * BeaconManager's static instance so each test's app gets a manager of its own.
 */
package se.drarezo.pager.beacons

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import android.widget.ListView
import org.altbeacon.beacon.BeaconManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.R
import se.drarezo.pager.host.PagerHost
import standin.PagerServer
import java.io.File
import java.time.Duration

/** Beacons and the scanner screens from the app's start, with AltBeacon's own BeaconService ranging. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BeaconTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own server and
     * host.
     */
    private val server = PagerServer(PagerHost.KEY)
    private val host = PagerHost(server)
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun bluetooth() {
        // The host binds the app to the real BeaconService (Robolectric creates bound services only when told).
        System.setProperty("robolectric.bindRealServices", "true")
        // The feature, adapter state, permission and pref are all in place before any test calls
        // host.start(); a test that wants a different setup overrides them after this method.
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // commit() writes synchronously, so the app sees the scanner enabled as soon as it starts.
        host.prefs.edit().putBoolean("enableBleScanner", true).commit()
    }

    @After
    fun close() {
        server.close()
        // Clearing the property keeps real bound services from carrying over into tests in other
        // classes.
        System.clearProperty("robolectric.bindRealServices")
        // sInstance is static, so without this reset the next test's app would reuse a manager
        // tied to the previous, closed host.
        BeaconManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Advertisements heard from a device: each record in hex, as a BLE scan returns it. */
    private fun advertise(address: String, vararg records: String) = records.forEach {
        // Each pair of hex digits becomes one byte; for example "1a" gives 26 and "ff" gives -1,
        // because toByte wraps values above 127.
        val bytes = it.chunked(2).map { b -> b.toInt(16).toByte() }.toByteArray()
        // Each record becomes its own ScanResult from the same device with RSSI -65. This is how
        // the Eddystone UID and TLM records come from one address, which the seen-beacon report
        // relies on to combine them.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(
            ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(bytes), -65, SystemClock.elapsedRealtimeNanos()))
    }

    private fun advertiseAll() {
        // Three devices: one iBeacon, one Eddystone sending both UID and TLM frames, and one more
        // that the app lists as "3-4".
        advertise("00:00:00:00:00:01", IBEACON)
        advertise("00:00:00:00:00:02", EDDYSTONE_UID, EDDYSTONE_TLM)
        advertise("00:00:00:00:00:03", OTHER)
    }

    /**
     * Parses the call's parameter as JSON, so it fails on a call whose parameter is not a JSON
     * object; call() gives the raw text instead.
     */
    private fun rpc(method: String, n: Int = 1): JSONObject = JSONObject(call(method, n))

    private fun call(method: String, n: Int = 1): String {
        // Pumps until the server has recorded at least n calls of the method; if time runs out,
        // check throws with "no METHOD call". The index is 1-based, so n = 2 returns the second
        // call.
        check(host.pumpUntil { server.rpcCalls(method).size >= n }) { "no $method call" }
        return server.rpcCalls(method)[n - 1]
    }

    /**
     * A set, so the order of beacons in the array does not matter and repeated ids collapse.
     */
    private fun ids(beacons: JSONArray) = (0 until beacons.length()).map { beacons.getJSONObject(it).getString("id") }.toSet()

    /**
     * Moves the main looper's clock forward and runs whatever falls due, which is how the minute
     * and ten-second timers are reached.
     */
    private fun skip(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun loadDatabase(version: Int = 1) {
        // The answer carries the same version as the notice. For example, version 2 rewrites
        // "version":1 to "version":2 in DATABASE.
        server.rpcAnswers["BE_GET_DATABASE"] = { listOf(DATABASE.replace("\"version\":1", "\"version\":$version")) }
        // Tag type 149 names "Beacons" and the version; the app reacts to it by fetching the
        // database with BE_GET_DATABASE.
        server.send(Tag(149.toByte(), arrayOf(Tag(1, "Beacons"), Tag(2, version))))
    }

    /** Opens a module as its menu option does; returns the module's list once shown. */
    private fun showModule(module: String): ListView {
        val pager = host.pagerController.get()
        // The same extras the menu option carries, so the module opens by the same path as from
        // the menu.
        pager.onGlobalOptionSelected(Intent().putExtra("menuCommand", "showmodule").putExtra("showmoduleData", module))
        // Both the beacon and the Wi-Fi scanner use the beaconsList view, so this wait serves
        // either module.
        check(host.pumpUntil(2000) { pager.findViewById<ListView>(R.id.beaconsList) != null })
        return pager.findViewById(R.id.beaconsList)
    }

    @Test
    fun rangedBeaconsGoWithAPanicAlarm() {
        advertiseAll()
        // Committed before start so that the screen-off sequence is taken as a panic alarm.
        host.prefs.edit().putBoolean("enablePowerKeyAlarm", true).commit()
        host.start()
        host.pump(3000)
        // Five screen-off broadcasts, 100 ms apart, are what this test relies on to raise the
        // AL_PANIC_ALARM call.
        repeat(5) { host.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)); host.pump(100) }
        val beacons = rpc("AL_PANIC_ALARM").getJSONArray("beacons")
        // No database is loaded here, so the unregistered "3-4" beacon is reported too.
        assertEquals(setOf(IBEACON_ID, EDDYSTONE_ID, "3-4"), ids(beacons))
        assertTrue((0 until 3).all { beacons.getJSONObject(it).getDouble("distance") > 0 })
    }

    @Test
    fun registeredBeaconsSeenAreReportedEveryMinute() {
        advertiseAll()
        host.start()
        loadDatabase()
        // Waiting for the fetch ensures the database is in place before the beacons are ranged.
        call("BE_GET_DATABASE")
        host.pump(3000)
        // One minute on the clock triggers the periodic seen-beacons report.
        skip(60000)
        val report = rpc("BE_SEEN_BEACONS").getJSONArray("beacons")
        // Only the two beacons listed in DATABASE appear; "3-4" is left out.
        assertEquals(setOf(IBEACON_ID, EDDYSTONE_ID), ids(report))
        val eddystone = (0 until 2).map { report.getJSONObject(it) }.single { it.getString("id") == EDDYSTONE_ID }
        // Temperature and battery come from the TLM frame of the device that sent the Eddystone
        // UID.
        assertEquals(22.5, eddystone.getDouble("temperature"), 0.0)
        assertEquals(3.0, eddystone.getDouble("battery"), 0.0)
    }

    @Test
    fun positionIsReportedWhenTheClosestBeaconChanges() {
        advertiseAll()
        host.start()
        loadDatabase()
        call("BE_GET_DATABASE")
        host.pump(3000)
        skip(10000)
        val report = rpc("LOC_REPORT")
        assertEquals(setOf(IBEACON_ID, EDDYSTONE_ID), ids(report.getJSONArray("beacons")))
        assertTrue(report.getJSONArray("beacons").getJSONObject(0).has("distance"))
    }

    @Test
    fun positionReportsResumeOnceAKnownBeaconIsInRangeAndRepeatAfterAMinute() {
        host.start()
        loadDatabase()
        call("BE_GET_DATABASE")
        // With no beacon in range, two ten-second periods pass and nothing is reported.
        skip(10000)
        host.pump(500)
        skip(10000)
        host.pump(500)
        assertTrue(server.rpcCalls("LOC_REPORT").isEmpty())
        advertise("00:00:00:00:00:01", IBEACON)
        host.pump(7000)
        // The first report follows once a known beacon has been ranged.
        skip(10000)
        rpc("LOC_REPORT")
        // Ten more seconds with the same closest beacon bring no second report.
        skip(10000)
        host.pump(1000)
        assertEquals(1, server.rpcCalls("LOC_REPORT").size)
        // 10 s plus 50 s makes a minute since the first report, which is when the second one is
        // expected.
        skip(50000)
        rpc("LOC_REPORT", 2)
    }

    @Test
    fun beaconDatabaseFollowsTheServersNotice() {
        host.start()
        loadDatabase(2)
        // The answer for version 2 is an empty string, which rpc() could not parse; call() returns
        // it unchanged.
        assertEquals("", call("BE_GET_DATABASE"))
        advertise("00:00:00:00:00:01", IBEACON)
        val list = showModule("beaconscanner")
        // "Room 12" is the position DATABASE gives for IBEACON_ID, so the scanner row shows data
        // from the fetched database.
        assertTrue(host.pumpUntil { host.texts(list).contains("Room 12") })
        loadDatabase(2)
        // A repeat of the same version and then a lower one bring no further fetch; the count
        // stays at one.
        loadDatabase(1)
        host.pump(2000)
        assertEquals(1, server.rpcCalls("BE_GET_DATABASE").size)
    }

    @Test
    fun beaconScannerListsBeaconsAndOpensRegistration() {
        advertiseAll()
        host.start()
        val list = showModule("beaconscanner")
        val pager = host.pagerController.get()
        assertTrue(host.pumpUntil { list.count == 3 })
        // The status line reads "Scanning..." while the list fills.
        assertTrue("Scanning..." in host.texts(pager.findViewById(R.id.statusTextView)))
        host.pump(1000)
        val rows = host.texts(list)
        assertTrue(rows.toString(), rows.containsAll(listOf(IBEACON_ID, EDDYSTONE_ID, "3-4")))
        // One row holds a distance with either decimal separator, such as "1.5" or "1,5"; another
        // holds an age, such as "3 s".
        assertTrue(rows.toString(), rows.any { it.matches(Regex("\\d+[.,]\\d")) } && rows.any { it.matches(Regex("\\d+ s")) })
        host.savePng(pager.window.decorView, File("target/beacon-scanner.png"))
        // Rows are found by entry id because the list's order is not fixed.
        val row = (0 until list.count).first { (list.getItemAtPosition(it) as BeaconScannerListEntry).id == IBEACON_ID }
        list.performItemClick(list.getChildAt(row), row, 0)
        val adding = host.launchStarted(BeaconAddingActivity::class.java).get()
        assertTrue(IBEACON_ID in host.texts(adding.window.decorView))
    }

    @Test
    fun beaconScannerNeedsBluetoothLe() {
        // This overrides the feature that @Before turned on, and it must happen before start.
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        host.start()
        showModule("beaconscanner")
        assertTrue("Error: requires Bluetooth LE" in host.texts(host.pagerController.get().window.decorView))
    }

    @Test
    fun wifiScannerListsAccessPointsAndOpensRegistration() {
        host.app.getSystemService(WifiManager::class.java).setWifiEnabled(true)
        shadowOf(host.app.getSystemService(WifiManager::class.java)).setScanResults(listOf(accessPoint("aa:bb:cc:dd:ee:01", "Ward", -55), accessPoint("aa:bb:cc:dd:ee:02", "Ward", -70)))
        host.start()
        val list = showModule("wifiscanner")
        assertTrue(host.pumpUntil { list.count == 2 })
        host.pump(200)
        val rows = host.texts(list)
        // A Wi-Fi row's id is "3:" followed by the BSSID in upper case, then a newline and the
        // SSID; levels show as floats, for example -55 as "-55.0".
        assertTrue(rows.toString(), rows.containsAll(listOf("3:AA:BB:CC:DD:EE:01\nWard", "-55.0", "-70.0")))
        // The second row opens the adding screen for the second access point's BSSID.
        list.performItemClick(list.getChildAt(1), 1, 0)
        val adding = host.launchStarted(BeaconAddingActivity::class.java).get()
        assertTrue("3:AA:BB:CC:DD:EE:02" in host.texts(adding.window.decorView))
    }

    /** The app started, then the beacon adding screen for IBEACON_ID as the scanner screen opens it. */
    private fun addingScreen(): BeaconAddingActivity {
        host.start()
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an Activity.
        host.app.startActivity(Intent(host.app, BeaconAddingActivity::class.java).putExtra(BeaconAddingActivity.EXTRA_BEACON_ID, IBEACON_ID)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val adding = host.launchStarted(BeaconAddingActivity::class.java).get()
        return adding
    }

    @Test
    fun registeringABeaconSendsItsPosition() {
        server.rpcAnswers["BE_ADD_BEACON"] = { listOf("{\"error\":0}") }
        val adding = addingScreen()
        adding.findViewById<EditText>(R.id.editTextPositionCode).setText("Room 12")
        host.savePng(adding.window.decorView, File("target/beacon-adding.png"))
        adding.onOptionsItemSelected(RoboMenuItem(R.id.beacon_adding_add_item))
        val call = rpc("BE_ADD_BEACON")
        assertEquals(IBEACON_ID, call.getString("beaconId"))
        assertEquals("Room 12", call.getString("position"))
        // After the server answers with error 0, the screen closes itself.
        assertTrue(host.pumpUntil { adding.isFinishing })
    }

    @Test
    fun registeringWithAnEmptyPositionReportsTheServersRefusal() {
        server.rpcAnswers["BE_ADD_BEACON"] = { listOf("{\"error\":3}") }
        val adding = addingScreen()
        adding.onOptionsItemSelected(RoboMenuItem(R.id.beacon_adding_add_item))
        // The position field is left empty, and the call still sends it as an empty string.
        assertEquals("", rpc("BE_ADD_BEACON").getString("position"))
        assertTrue(host.pumpUntil { "Failed to add beacon" in host.texts(adding.window.decorView) })
        // When the server refuses with error 3, the screen shows the failure and stays open.
        assertFalse(adding.isFinishing)
    }

    private fun accessPoint(bssid: String, ssid: String, level: Int) = android.net.wifi.ScanResult().apply {
        BSSID = bssid
        SSID = ssid
        this.level = level
    }

    private companion object {
        /**
         * IBEACON and OTHER carry the same UUID.
         */
        const val UUID = "e2c56db5dffb48d2b060d0f5a71096e0"
        const val IBEACON = "0201061aff4c000215${UUID}00010002c5"
        const val OTHER = "0201061aff18010215${UUID}00030004c5"
        const val EDDYSTONE_UID = "0303aafe1716aafe00e70102030405060708090a0b0c0d0e0f100000"
        const val EDDYSTONE_TLM = "0303aafe1116aafe20000bb816800000001000000100"
        /**
         * The leading "2:", "1:" and "3:" in the ids the tests expect differ by beacon kind:
         * iBeacon, Eddystone and Wi-Fi.
         */
        const val IBEACON_ID = "2:1-2"
        const val EDDYSTONE_ID = "1:0102030405060708090A-0B0C0D0E0F10"
        /**
         * Only two beacons are registered, so "3-4" is never counted as known.
         */
        const val DATABASE = "{\"version\":1,\"beacons\":[{\"id\":\"$IBEACON_ID\",\"position\":\"Room 12\"},{\"id\":\"$EDDYSTONE_ID\",\"position\":\"Hall\"}]}"
    }
}
