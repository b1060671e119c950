package com.ralberix.android

import android.app.Application
import android.bluetooth.BluetoothAdapter
import com.ralberix.android.TestVenue.pumpUntil
import com.ralberix.android.impl.YooBeeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.drarezo.pager.host.PagerHost
import standin.RalberixHub

/** The controller runs the data-collection service in the foreground and streams to the hub stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class YooBeeControllerTest {
    @Test
    fun runsTheServiceKeptAliveAndReportsTheHubsMobileId() {
        val app = RuntimeEnvironment.getApplication()
        val service = PagerHost.bindable(app, YooBeeService::class.java)
        RalberixHub("t0ken").use { hub ->
            val configuration = SimpleYooBeeConfiguration().apply {
                setHubHost("127.0.0.1"); setHubPort(hub.port); setoAuthToken("t0ken")
            }
            val controller = YooBeeController(app, configuration, HubConnection())
            // Keep-alive is set before start, and the test expects start to post a foreground
            // notification on the tracking channel.
            controller.setKeepAlive(true)
            controller.start(app)
            assertTrue(controller.isRunning)
            assertEquals(YooBeeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            // Becomes 77 only after the hub's answer reaches the controller.
            assertTrue("connected", pumpUntil { controller.mobileId == 77L })
            assertTrue(controller.allTypeIds.isEmpty())
            val notification = shadowOf(service).lastForegroundNotification
            assertEquals(YooBeeController.TRACKING_NOTIF_CHANNEL_ID, notification.channelId)
            // The test consumes nothing, so these packets come from the controller's own
            // collection.
            assertTrue(pumpUntil { hub.packets.isNotEmpty() })

            // Order matters here: keep-alive ends first and the service leaves the foreground
            // while the controller still runs, then stop stops the service itself.
            controller.stopKeepAlive()
            assertTrue(shadowOf(service).isForegroundStopped)
            controller.stop()
            assertFalse(controller.isRunning)
            assertEquals(YooBeeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
            service.onDestroy()
        }
    }

    @Test
    fun headingsAndStepsAreSentWhileBluetoothIsOff() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val service = PagerHost.bindable(app, YooBeeService::class.java)
        val recorder = ReplaySourcesTest.Recorder()
        val controller = YooBeeController(app, SimpleYooBeeConfiguration(), recorder)
        controller.start(app)
        assertTrue(pumpUntil { recorder.got.size >= 2 })
        // Every measurement must carry no beacons and zero steps, so data still flows with
        // Bluetooth disabled.
        assertTrue(recorder.got.all { it.second.beaconMeasurements.isEmpty() && it.second.tagMeasurement.steps == 0.toByte() })
        controller.stop()
        service.onDestroy()
    }
}
