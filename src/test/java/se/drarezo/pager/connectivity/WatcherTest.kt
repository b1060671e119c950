/*
 * Tests the app's watchers for connectivity, Wi-Fi, airplane mode, NFC, Bluetooth, location,
 * battery optimisation and battery state. Each test changes Android state through Robolectric
 * shadows, then sends the matching broadcast, advances the clock or brings the pager back to the
 * front. It then checks the local alarms in ActiveAlarmsList, the notices and sensor groups the
 * server received, log lines or the Wi-Fi shadow. start switches the named preferences on before
 * host.start so the app reads them as it starts.
 */
package se.drarezo.pager.connectivity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.ListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import se.drarezo.flexudp.messages.MessageFormatter
import se.drarezo.flexudp.messages.NoticeMessage
import se.drarezo.flexudp.messages.SensorMessage
import se.drarezo.pager.R
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.host.PagerHost
import se.drarezo.pager.models.DisplayItemModel
import standin.PagerServer
import java.net.InetAddress
import java.time.Duration

/** Connectivity, power and radio watchers from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WatcherTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server and host; close
     * shuts the server after each one.
     */
    private val server = PagerServer(PagerHost.KEY)
    private val host = PagerHost(server)
    /**
     * A getter, so each use fetches the WifiManager from the app again.
     */
    private val wifi get() = host.app.getSystemService(WifiManager::class.java)

    @After
    fun close() = server.close()

    private fun start(vararg flags: String) {
        flags.forEach { host.prefs.edit().putBoolean(it, true).commit() }
        host.start()
    }

    /** The pager comes to the front again, as after the user returns to it. */
    private fun showPager() = host.pagerController.pause().resume()

    private fun alarmList(): List<DisplayItemModel> {
        val list = host.pagerController.get().findViewById<ListView>(R.id.ActiveAlarmsList)
        // Reads every row of the list's adapter; a row that is not a DisplayItemModel fails the
        // cast.
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as DisplayItemModel }
    }

    private fun alarm(id: Int) = alarmList().firstOrNull { it.id == id.toLong() }

    /**
     * Waits up to 3000 for the alarm to appear, or, when shown is false, to disappear.
     */
    private fun awaitAlarm(id: Int, shown: Boolean = true) = assertTrue(host.pumpUntil(3000) { (alarm(id) != null) == shown })

    private fun notices() = server.received.filter { (it.tagId.toInt() and 0xff) == MessageFormatter.TagID.NOTICE }.map { NoticeMessage(it).summary }

    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg == text }

    /**
     * Advances only the main looper's clock and runs the tasks that fall due, without pumping the
     * host.
     */
    private fun skip(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun connectivityChangeChecksTheServerAndLostConnectivityTurnsWifiOn() {
        start("lockWiFi")
        // A connectivity change without EXTRA_NO_CONNECTIVITY makes the client confirm that the
        // server is still reachable. The test expects an empty GROUP message to be sent as part of
        // that check.
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertTrue(host.pumpUntil { logged("FlexClient", "EnsureConnected: Server still reachable.") })
        assertTrue(server.received.any { (it.tagId.toInt() and 0xff) == MessageFormatter.TagID.GROUP && (it.data as Array<*>).isEmpty() })

        // With Wi-Fi off, a no-connectivity broadcast under lockWiFi is expected to switch Wi-Fi
        // back on within 200 of pumping.
        wifi.setWifiEnabled(false)
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        host.pump(200)
        assertTrue(wifi.isWifiEnabled)
    }

    @Test
    fun connectivityChangeMovesToTheServerForTheWifiNetwork() {
        PagerServer(PagerHost.KEY).use { ward ->
            host.provision()
            // The second entry carries ssid=Ward. Joining a network with that SSID and sending a
            // connectivity change moves the client from the first server to the second.
            host.prefs.edit().putString("serverList", "127.0.0.1:${server.port};udp://127.0.0.1:${ward.port}?ssid=Ward").commit()
            host.launch()
            assertTrue(host.pumpUntil { server.syncs > 0 })
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
                shadowOf(it).setSSID("Ward")
                shadowOf(it).setInetAddress(InetAddress.getByName("10.0.0.7"))
            })
            host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            assertTrue(host.pumpUntil { ward.syncs > 0 })
        }
    }

    @Test
    fun wifiLockFollowsItsSetting() {
        // Wi-Fi starts off; lockWiFi turns it on and holds one lock. The check right after commit
        // expects the preference change to release the lock without pumping.
        wifi.setWifiEnabled(false)
        start("lockWiFi")
        assertTrue(wifi.isWifiEnabled)
        assertEquals(1, shadowOf(wifi).activeLockCount)
        host.prefs.edit().putBoolean("lockWiFi", false).commit()
        assertEquals(0, shadowOf(wifi).activeLockCount)
    }

    @Test
    fun weakWifiRoamsToABetterAccessPointOfTheSameNetwork() {
        // The current access point is weak at -85. The scan offers a stronger one on the same SSID
        // at -50 and an even stronger one at -40 on another SSID. The log checks expect the
        // watcher to pick -50 and ignore the other network.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("Ward")
            shadowOf(it).setBSSID("aa:bb:cc:dd:ee:01")
            shadowOf(it).setRssi(-85)
        })
        ShadowWifiManager.setSignalLevelInPercent(0.3f)
        shadowOf(wifi).setScanResults(listOf(ap("aa:bb:cc:dd:ee:01", -85), ap("aa:bb:cc:dd:ee:02", -50), ap("aa:bb:cc:dd:ee:03", -40, "Guest")))
        start("lockWiFi")
        // Advancing 5000 lets the watcher's timed check run.
        skip(5000)
        assertTrue(host.pumpUntil { logged("WiFiWatcher", "There is a BSSID with better RSSI than the current. Will invoke reassociate().") })
        assertTrue(logged("WiFiWatcher", "The best RSSI for current SSID=Ward is -50 for BSSID=aa:bb:cc:dd:ee:02"))
    }

    @Test
    fun airplaneModeRaisesALocalAlarmWhileOn() {
        start()
        // Airplane mode on, then a return to the pager, which is expected to raise the alarm with
        // a single option opening the airplane mode settings.
        Settings.Global.putInt(host.app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        showPager()
        awaitAlarm(0x40000005)
        val alarm = alarm(0x40000005)!!
        assertEquals("Flight mode is on", alarm.top)
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, alarm.options.single().intent!!.action)
        Settings.Global.putInt(host.app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0)
        showPager()
        awaitAlarm(0x40000005, false)
    }

    @Test
    fun nfcOffRaisesALocalAlarmAndWarnsTheServer() {
        // The NFC feature must be declared so the device has an NFC adapter to switch.
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(host.app))
        nfc.setEnabled(false)
        start("checkNfc")
        host.app.sendBroadcast(Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
        awaitAlarm(0x40000001)
        assertEquals(Settings.ACTION_NFC_SETTINGS, alarm(0x40000001)!!.options.single().intent!!.action)
        // Switching NFC off raises the alarm and sends a notice; switching it back on clears the
        // alarm and sends the matching "on" notice.
        assertTrue(host.pumpUntil { "User switched off NFC" in notices() })
        nfc.setEnabled(true)
        host.app.sendBroadcast(Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
        awaitAlarm(0x40000001, false)
        assertTrue(host.pumpUntil { "User switched on NFC" in notices() })
    }

    @Test
    fun bluetoothOffRaisesALocalAlarmOnItsTwoMinuteCheck() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        start("enableBleCheck")
        // Bluetooth was off from the start, yet the alarm is only awaited after 120000 of clock
        // time, when the periodic check runs. Turning it on is seen at once through the state
        // broadcast.
        skip(120000)
        awaitAlarm(0x40000007)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, alarm(0x40000007)!!.options.single().intent!!.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        host.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        awaitAlarm(0x40000007, false)
    }

    @Test
    fun locationOffRaisesALocalAlarm() {
        val location = shadowOf(host.app.getSystemService(LocationManager::class.java))
        location.setLocationEnabled(false)
        // The location watcher runs under the enableBleCheck flag here, as in the Bluetooth test.
        start("enableBleCheck")
        host.app.sendBroadcast(Intent(LocationManager.MODE_CHANGED_ACTION))
        awaitAlarm(0x40000008)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, alarm(0x40000008)!!.options.single().intent!!.action)
        location.setLocationEnabled(true)
        host.app.sendBroadcast(Intent(LocationManager.MODE_CHANGED_ACTION))
        awaitAlarm(0x40000008, false)
    }

    @Test
    fun watchersRaiseNothingAfterTheyStop() {
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // Sets NFC, Bluetooth and location together, broadcasts each one's change action and pumps
        // for a second.
        fun radios(on: Boolean) {
            shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(on)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
            shadowOf(host.app.getSystemService(LocationManager::class.java)).setLocationEnabled(on)
            listOf(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED, BluetoothAdapter.ACTION_STATE_CHANGED, LocationManager.MODE_CHANGED_ACTION)
                .forEach { host.app.sendBroadcast(Intent(it)) }
            host.pump(1000)
        }
        start("checkNfc", "enableBleCheck")
        radios(true)
        // Switching all radios on yields three notices, showing the watchers were running before
        // the service is destroyed.
        assertTrue(host.pumpUntil { notices().size == 3 })
        host.pump(1000)
        // After onDestroy, switching all radios off must raise no alarm with an id in the range
        // 0x40000001..0x40000008.
        host.services[PagerService::class.java]!!.onDestroy()
        radios(false)
        assertTrue(alarmList().none { it.id in 0x40000001L..0x40000008L })
    }

    @Test
    fun batteryOptimisationRaisesALocalAlarmUntilExempted() {
        start()
        // The app is not exempted by default, so the alarm shows when the pager returns. Its
        // option opens the settings page for the app's package.
        showPager()
        awaitAlarm(0x40000002)
        val alarm = alarm(0x40000002)!!
        assertEquals("Battery optimisation is on", alarm.top)
        assertEquals("package:se.drarezo.pager", alarm.options.single().intent!!.dataString)
        shadowOf(host.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations("se.drarezo.pager", true)
        showPager()
        awaitAlarm(0x40000002, false)
    }

    @Test
    fun batteryStateIsReportedToTheServer() {
        start()
        // Sticky, so a receiver registered later still gets it. Level 57 of scale 200 is expected
        // to report 28 percent (57 × 100 / 200 = 28.5, truncated). Voltage and temperature pass
        // through unchanged, and BATTERY_STATUS_CHARGING arrives as its value, 2.
        host.app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_TEMPERATURE, 251)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        assertTrue(host.pumpUntil { sensors().isNotEmpty() })
        assertEquals(mapOf("bat0volt" to 4012, "bat0pct" to 28, "bat0temp" to 251, "bat0stat" to 2), sensors())
    }

    @Test
    fun mobileDataSwitchReportsEachAttemptInAToast() {
        start()
        val hack = DataConnectivityHack()
        host.app.component().inject(hack)
        // Where the host has no ITelephony service, the telephony fallback stops with a NullPointerException.
        val failure = runCatching { hack.enableDataConnectivity() }.exceptionOrNull()
        assertTrue(failure == null || failure is NullPointerException)
        // Whatever the call does, a toast naming a NoSuchMethod attempt is expected.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("DataHack: NoSuchMethod"))
    }

    /**
     * Flattens the tags of every GROUP message into SensorMessages. associate keeps the last value
     * seen for each sensor id.
     */
    private fun sensors() = server.received.filter { (it.tagId.toInt() and 0xff) == MessageFormatter.TagID.GROUP }
        .flatMap { (it.data as Array<*>).map { t -> SensorMessage(t as se.drarezo.flexudp.base.Tag) } }
        .associate { it.sensorId to it.sensorValue }

    /**
     * Builds a scan result for one access point, on the "Ward" network unless another SSID is
     * given.
     */
    private fun ap(bssid: String, level: Int, ssid: String = "Ward") = ScanResult().apply {
        BSSID = bssid
        SSID = ssid
        this.level = level
    }
}
