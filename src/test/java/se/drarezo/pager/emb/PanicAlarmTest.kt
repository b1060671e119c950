/*
 * Runs panic alarms end to end under Robolectric. A PagerServer answers the AL_PANIC_ALARM RPC and
 * records each call, and PagerHost provisions and starts the app. Each test fires one alarm
 * source, such as the sender, the on-screen button, key broadcasts, screen on/off toggles, a
 * bonded pendant over GATT, the auto-alarm screen or AlarmSendingService. It then pumps the host
 * until the server has seen the call and checks the JSON fields, the state sequence, screen texts,
 * vibration and elapsed virtual time. JUnit builds a new instance per test, so server and host are
 * fresh each time and the server is closed afterwards.
 */
package se.drarezo.pager.emb

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SystemSensorManager
import android.hardware.TriggerEvent
import android.hardware.TriggerEventListener
import android.os.Looper
import android.os.ResultReceiver
import android.os.SystemClock
import android.os.Vibrator
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import se.drarezo.flexudp.messages.AlarmMessage
import se.drarezo.pager.R
import se.drarezo.pager.client.AlarmSendingService
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.emb.EmbAlarmSendingState.*
import se.drarezo.pager.emb.ui.AutoAlarmActivity
import se.drarezo.pager.emb.ui.ButtonAlarmActivity
import se.drarezo.pager.emb.ui.PanicAlarmActivity
import se.drarezo.pager.host.PagerHost
import standin.PagerServer
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** Panic alarms from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanicAlarmTest {
    /**
     * The default reply "{}" makes alarms succeed; tests that need failure replace the entry with
     * "not json" before sending.
     */
    private val server = PagerServer(PagerHost.KEY).apply { rpcAnswers["AL_PANIC_ALARM"] = { listOf("{}") } }
    private val host = PagerHost(server)
    /**
     * A getter, so each read takes the shadow of the vibrator the app currently returns;
     * milliseconds is the length of the last vibration asked for.
     */
    private val vibrator get() = shadowOf(host.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    @After
    fun close() = server.close()

    /** The n-th panic alarm call the stand-in received. */
    private fun rpc(n: Int = 1): JSONObject {
        // pumpUntil runs the host until the condition holds or gives up; check then throws
        // IllegalStateException. For example, rpc(n = 2) waits for two calls and parses index 1.
        check(host.pumpUntil { server.rpcCalls("AL_PANIC_ALARM").size >= n }) { "no panic alarm call" }
        return JSONObject(server.rpcCalls("AL_PANIC_ALARM")[n - 1])
    }

    private fun start(vararg flags: String) {
        // Flags are committed as true before start, so the app sees them when it launches; without
        // flags the settings stay at their defaults.
        flags.forEach { host.prefs.edit().putBoolean(it, true).commit() }
        host.start()
    }

    private fun texts(a: android.app.Activity) = host.texts(a.window.decorView)

    /** The sender and state the app built, as the auto-alarm screen holds them; the states it goes through. */
    private fun sender() = Robolectric.buildActivity(AutoAlarmActivity::class.java).setup().get().let { a ->
        a.alarmSender to CopyOnWriteArrayList<EmbAlarmSendingState>().also { s -> a.state.registerListener { s.add(it.state) } }
    }

    /**
     * Moves the main looper's clock forward by ms and runs the tasks due in that time, without the
     * host's pumping.
     */
    private fun skip(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun sendAlarmCallsThePanicRpcAndFollowsTheReply() {
        start()
        val (sender, states) = sender()
        sender.sendAlarm("Test")
        val call = rpc()
        assertEquals("PANIC", call.getString("alarmType"))
        assertEquals("Test", call.getString("alarmSource"))
        // No beacons are set up here, so the array is present but empty.
        assertEquals(0, call.getJSONArray("beacons").length())
        // The final state comes only after the reply is handled, so the test pumps until Confirmed
        // before comparing the list.
        assertTrue(host.pumpUntil { states.lastOrNull() == Confirmed })
        assertEquals(listOf(Activated, Sent, Confirmed), states)
    }

    @Test
    fun panicAlarmFailsOnABadReply() {
        // The reply cannot be parsed as JSON, so the sequence ends at Failed after Sent.
        server.rpcAnswers["AL_PANIC_ALARM"] = { listOf("not json") }
        start()
        val (sender, states) = sender()
        sender.sendAlarm("Test")
        assertTrue(host.pumpUntil { states.lastOrNull() == Failed })
        assertEquals(listOf(Activated, Sent, Failed), states)
    }

    @Test
    fun panicAlarmWaitsWhileOffline() {
        // With the server closed the app has no connection; the test waits for PagerService to
        // appear in host.services before building the sender.
        server.close()
        host.provision()
        host.launch()
        assertTrue(host.pumpUntil { host.services.containsKey(PagerService::class.java) })
        val (sender, states) = sender()
        sender.sendAlarm("Test")
        // The exact list compare fails if Sent came before WaitingForConnection.
        assertTrue(host.pumpUntil(3000) { states == listOf(Activated, WaitingForConnection) })
    }

    @Test
    fun holdingTheOnScreenButtonRaisesTheAlarm() {
        start("enableAlarmButton")
        val button = host.pagerController.get().findViewById<ImageButton>(R.id.imageButtonAlarm)
        assertEquals(View.VISIBLE, button.visibility)
        // Only ACTION_DOWN is dispatched and never ACTION_UP, so the button stays held while the
        // host pumps.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        val t0 = SystemClock.elapsedRealtime()
        val levels = sortedSetOf<Int>()
        // Each pump step records the drawable's level, and the resulting set must be exactly 0 to
        // 28. The RPC must come 2.9 to 4 s of virtual time after the press.
        assertTrue(host.pumpUntil { levels.add(button.drawable.level); server.rpcCalls("AL_PANIC_ALARM").isNotEmpty() })
        assertTrue(SystemClock.elapsedRealtime() - t0 in 2900..4000)
        assertEquals("OnScreenAlarmButton", rpc().getString("alarmSource"))
        assertEquals((0..28).toSortedSet(), levels)
        // The on-screen trigger vibrates for 200 ms, while the power-key trigger below vibrates
        // for 1000 ms.
        assertEquals(200L, vibrator.milliseconds)
        host.launchStarted(PanicAlarmActivity::class.java)
    }

    @Test
    fun holdingTheSosKeyRaisesTheAlarm() {
        start()
        // The key-down broadcast opens ButtonAlarmActivity, and no key-up follows, so the hold
        // completes and sends. A screenshot is saved while the level is between 10 and 20.
        host.app.sendBroadcast(Intent("com.sonim.intent.action.SOS_KEY_DOWN"))
        val screen = host.launchStarted(ButtonAlarmActivity::class.java).get()
        val image = screen.findViewById<ImageView>(R.id.imageAlarmButton)
        assertTrue(host.pumpUntil { image.drawable.level in 10..20 })
        host.savePng(screen.window.decorView, File("target/button-alarm.png"))
        assertEquals("HardwareButton", rpc().getString("alarmSource"))
        assertTrue(host.pumpUntil { "Alarm delivered" in texts(screen) })
    }

    @Test
    fun fivePowerKeyPressesRaiseTheAlarm() {
        start("enablePowerKeyAlarm")
        repeat(5) { i ->
            host.app.sendBroadcast(Intent(if (i % 2 == 0) Intent.ACTION_SCREEN_OFF else Intent.ACTION_SCREEN_ON))
            host.pump(100)
        }
        assertEquals("PowerButton", rpc().getString("alarmSource"))
        assertEquals(1000L, vibrator.milliseconds)
        host.launchStarted(PanicAlarmActivity::class.java)
    }

    @Test
    fun bondedPendantRaisesPanicAndBatteryAlarms() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Both devices are bonded, but only the one named BRPD-7 must get a GATT connection; the
        // headset gets none.
        val pendant = bonded(adapter, "00:11:22:33:44:55", "BRPD-7")
        val headset = bonded(adapter, "00:11:22:33:44:66", "Headset")
        start()
        // Ten seconds of looper time pass before a connection to the pendant is expected.
        skip(10000)
        assertTrue(host.pumpUntil(2000) { shadowOf(pendant).bluetoothGatts.isNotEmpty() })
        assertTrue(shadowOf(headset).bluetoothGatts.isEmpty())
        val gatt = shadowOf(pendant).bluetoothGatts.single()
        // The service is added to the shadow GATT before the connection change, so discovery after
        // connecting finds it.
        val indications = pendantService(gatt)
        shadowOf(pendant).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        host.pump(1500)
        // After connecting, the last write on this GATT is the single byte 0x12. A second later
        // the CCCD of the 0xFFF2 characteristic holds ENABLE_INDICATION_VALUE.
        assertEquals(0x12.toByte(), shadowOf(gatt).latestWrittenBytes.single())
        host.pump(1000)
        assertTrue(indications.getDescriptor(CCCD).value.contentEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE))

        // Bit value 0x01 raises a panic alarm. The later 0x02 raises a second call of type
        // BATTERY_TRANSMITTER, also with source BluetoothDevice.
        indicate(gatt, indications, 0x01)
        assertEquals("BluetoothDevice", rpc().getString("alarmSource"))
        host.launchStarted(PanicAlarmActivity::class.java)
        indicate(gatt, indications, 0x02)
        val battery = rpc(n = 2)
        assertEquals("BATTERY_TRANSMITTER", battery.getString("alarmType"))
        assertEquals("BluetoothDevice", battery.getString("alarmSource"))
    }

    @Test
    fun pendantConnectionClosesWhenTheServiceStops() {
        val pendant = bonded(BluetoothAdapter.getDefaultAdapter(), "00:11:22:33:44:55", "BRPD-7")
        start()
        skip(10000)
        assertTrue(host.pumpUntil(2000) { shadowOf(pendant).bluetoothGatts.isNotEmpty() })
        // Calling onDestroy directly on the registered PagerService must close the pendant's GATT.
        host.services[PagerService::class.java]!!.onDestroy()
        assertTrue(shadowOf(shadowOf(pendant).bluetoothGatts.single()).isClosed)
    }

    @Test
    fun autoAlarmScreenStartedByItsActionSendsAfterTheCountdown() {
        start("enableAutoAlarm")
        val intent = Intent("se.drarezo.pager.emb.ui.AutoAlarmActivity")
        // The action string resolves to AutoAlarmActivity through the package manager, so a
        // broadcast-free start by action reaches this screen.
        assertEquals(AutoAlarmActivity::class.java.name, host.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val t0 = SystemClock.elapsedRealtime()
        val screen = Robolectric.buildActivity(AutoAlarmActivity::class.java, intent).setup().get()
        assertEquals("AutoAlarmActivity", rpc().getString("alarmSource"))
        // Without the skip extra, the RPC comes 3.2 to 4.5 s after the screen is built.
        assertTrue(SystemClock.elapsedRealtime() - t0 in 3200..4500)
        assertTrue(host.pumpUntil { "Alarm delivered" in texts(screen) })
    }

    @Test
    fun autoAlarmSkipsTheCountdownCancelsOnKeyUpAndNeedsItsSetting() {
        start("enableAutoAlarm")
        val t0 = SystemClock.elapsedRealtime()
        val sent = Robolectric.buildActivity(AutoAlarmActivity::class.java, Intent().putExtra("EXTRA_SKIP_COUNTDOWN", true)).setup()
        rpc()
        // With EXTRA_SKIP_COUNTDOWN the call must come within 1.5 s.
        assertTrue(SystemClock.elapsedRealtime() - t0 < 1500)
        sent.pause().resume() // coming back after the alarm went out sends no second one

        val canceled = Robolectric.buildActivity(AutoAlarmActivity::class.java).setup()
        host.pump(1000)
        // A BACK key-up during the countdown finishes the screen. Pausing it and pumping 3 s past
        // the countdown leaves the count at 1.
        canceled.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(host.pumpUntil(1000) { canceled.get().isFinishing })
        canceled.pause()
        host.pump(3000)
        assertEquals(1, server.rpcCalls("AL_PANIC_ALARM").size)

        // With the setting off, the screen shows its message and finishes without a call.
        host.prefs.edit().putBoolean("enableAutoAlarm", false).commit()
        val off = Robolectric.buildActivity(AutoAlarmActivity::class.java).setup().get()
        assertTrue("Alarm is not configured" in texts(off))
        assertTrue(host.pumpUntil { off.isFinishing })
        assertEquals(1, server.rpcCalls("AL_PANIC_ALARM").size)
    }

    @Test
    fun alarmSendingServiceDeliversAnAlarmMessage() {
        start()
        val results = CopyOnWriteArrayList<Int>()
        // The service reports through the ResultReceiver extra; displayItemId 42 must come back as
        // the message's item.
        host.app.startService(Intent(AlarmSendingService.ACTION_SEND_ALARM).setClass(host.app, AlarmSendingService::class.java)
            .putExtra("alarmId", "A7").putExtra("alarmType", "ACCEPT").putExtra("displayItemId", 42)
            .putExtra("resultReceiver", receiver(results)))
        assertTrue(host.pumpUntil { results.isNotEmpty() })
        assertEquals(listOf(AlarmSendingService.RESULT_OK), results)
        val sent = server.messages().filterIsInstance<AlarmMessage>().single()
        // item is turned into a string so all three fields compare as one list.
        assertEquals(listOf("A7", "ACCEPT", "42"), listOf(sent.id, sent.alarmType, "${sent.item}"))
    }

    @Test
    fun alarmSendingServiceFailsWhenOfflineTillExpiry() {
        server.close()
        host.provision()
        host.launch()
        val results = CopyOnWriteArrayList<Int>()
        // The expiry is 500 ms ahead on the elapsedRealtime clock; with the server closed the
        // service reports RESULT_FAIL.
        host.app.startService(Intent(AlarmSendingService.ACTION_SEND_ALARM).setClass(host.app, AlarmSendingService::class.java)
            .putExtra("alarmId", "A7").putExtra("expirationTime", SystemClock.elapsedRealtime() + 500)
            .putExtra("resultReceiver", receiver(results)))
        assertTrue(host.pumpUntil { results.isNotEmpty() })
        assertEquals(listOf(AlarmSendingService.RESULT_FAIL), results)
    }

    @Test
    fun statusScreenFollowsTheAlarmAndClosesWhenDelivered() {
        server.rpcAnswers["AL_PANIC_ALARM"] = { listOf("not json") }
        start()
        val (sender, _) = sender()
        val panic = Robolectric.buildActivity(PanicAlarmActivity::class.java).setup().get()
        // Before any send the status image shows level 27.
        assertEquals(27, panic.findViewById<ImageView>(R.id.imageAlarmButton).drawable.level)
        sender.sendAlarm("Test")
        // The failed first send shows the failure text and leaves the screen open. After the reply
        // is switched to "{}", a second send is delivered, and the screen is still open at once
        // but finishes on its own later.
        assertTrue(host.pumpUntil { "The alarm could not be sent" in texts(panic) })
        host.savePng(panic.window.decorView, File("target/panic-alarm-failed.png"))
        server.rpcAnswers["AL_PANIC_ALARM"] = { listOf("{}") }
        sender.sendAlarm("Test")
        assertTrue(host.pumpUntil { "Alarm delivered" in texts(panic) })
        assertFalse(panic.isFinishing)
        assertTrue(host.pumpUntil { panic.isFinishing })
    }

    @Test
    fun sosKeyReleasedEarlyCancelsAndClosesTheScreen() {
        start()
        host.app.sendBroadcast(Intent("com.ecom.intent.action.SOS_BUTTON_DOWN"))
        val screen = host.launchStarted(ButtonAlarmActivity::class.java).get()
        host.pump(1000)
        // Release after 1 s must finish the screen, and 3 more seconds pass with no RPC.
        host.app.sendBroadcast(Intent("com.ecom.intent.action.SOS_BUTTON_UP"))
        assertTrue(host.pumpUntil(1000) { screen.isFinishing })
        host.pump(3000)
        assertTrue(server.rpcCalls("AL_PANIC_ALARM").isEmpty())
    }

    @Test
    fun powerKeyCountsOnlyQuickPressesAndTriggersOncePerSeries() {
        start("enablePowerKeyAlarm")
        // Each press is a SCREEN_OFF broadcast followed by 200 ms of pumping.
        fun press(n: Int) = repeat(n) { host.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)); host.pump(200) }
        press(4)
        // A 1.2 s gap between two series of four leaves no alarm, so the series restarts. The
        // fifth quick press then triggers, and three more presses right after do not trigger
        // again.
        host.pump(1200)
        press(4)
        assertTrue(server.rpcCalls("AL_PANIC_ALARM").isEmpty())
        press(1)
        rpc()
        press(3)
        assertEquals(1, server.rpcCalls("AL_PANIC_ALARM").size)
    }

    /** The system's part for one-shot trigger sensors, which Robolectric leaves to native code: a trigger reaches each request once. */
    class HostSensorManager(context: Context) : SystemSensorManager(context, Looper.getMainLooper()) {
        /**
         * Maps each listener to its requested sensor; put returns the previous sensor, so a
         * repeated request by the same listener returns false.
         */
        val triggers = HashMap<TriggerEventListener, Sensor>()
        override fun requestTriggerSensorImpl(listener: TriggerEventListener, sensor: Sensor) = triggers.put(listener, sensor) == null
        override fun cancelTriggerSensorImpl(listener: TriggerEventListener, sensor: Sensor?, disable: Boolean) = triggers.remove(listener) != null
        /**
         * Loops over a copy of the keys because each delivery removes its listener; a listener
         * gets a second event only if it requests again.
         */
        fun trigger() = triggers.keys.toList().forEach { listener ->
            val event = TriggerEvent::class.java.getDeclaredConstructor(Int::class.java).apply { isAccessible = true }.newInstance(1)
            listener.onTrigger(event.apply { sensor = triggers.remove(listener) })
        }
    }

    @Test
    fun motionMonitoringWatchesTheSensorsWhileStarted() {
        val sensors = HostSensorManager(host.app)
        shadowOf(host.app).setSystemService(Context.SENSOR_SERVICE, sensors)
        listOf(Sensor.TYPE_SIGNIFICANT_MOTION, Sensor.TYPE_ROTATION_VECTOR).forEach { shadowOf(sensors).addSensor(ShadowSensor.newInstance(it)) }
        start()
        // Starting registers one regular listener through the shadow.
        assertEquals(1, shadowOf(sensors).listeners.size)
        repeat(2) { sensors.trigger() }
        // Both triggers log, which means the app requested the one-shot sensor again after the
        // first. onDestroy must leave no regular listener and no trigger request.
        assertEquals(2, ShadowLog.getLogsForTag("EMB-MotionMonitor").size)
        host.services[PagerService::class.java]!!.onDestroy()
        assertTrue(shadowOf(sensors).listeners.isEmpty() && sensors.triggers.isEmpty())
    }

    /**
     * With a null Handler, ResultReceiver calls onReceiveResult directly on the sending thread.
     */
    private fun receiver(results: MutableList<Int>) = object : ResultReceiver(null) {
        override fun onReceiveResult(resultCode: Int, resultData: android.os.Bundle?) {
            results.add(resultCode)
        }
    }

    private fun bonded(adapter: BluetoothAdapter, address: String, name: String): BluetoothDevice =
        adapter.getRemoteDevice(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED)
            // Adds to the adapter's current bonded set, so repeated calls collect devices.
            shadowOf(adapter).setBondedDevices(adapter.bondedDevices + it)
        }

    /** The pendant's GATT service (0xFFF0: write 0xFFF1, indicate 0xFFF2); returns the indication characteristic. */
    private fun pendantService(gatt: BluetoothGatt): BluetoothGattCharacteristic {
        val service = BluetoothGattService(uuid(0xfff0), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(uuid(0xfff1), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        val indications = BluetoothGattCharacteristic(uuid(0xfff2), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0)
        // The app writes the CCCD on the indication characteristic to turn indications on.
        indications.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(indications)
        shadowOf(gatt).addDiscoverableService(service)
        return indications
    }

    private fun indicate(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic, bits: Int) {
        // The one byte is the bit value the app decodes from the indication.
        ch.value = byteArrayOf(bits.toByte())
        // Calls the app's registered GATT callback directly, as an incoming indication would.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, ch, ch.value)
    }

    /**
     * Places the 16-bit value in the Bluetooth base UUID, padded to four hex digits, e.g. 0xfff1
     * gives 0000fff1-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid(short: Int) = UUID.fromString("0000%04x-0000-1000-8000-00805f9b34fb".format(short))

    private companion object {
        // 0x2902 is the Client Characteristic Configuration Descriptor from the Bluetooth
        // standard.
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
