/*
 * Drives YooBeeMonitoring on Robolectric, with system services replaced where the tests need them.
 * The first test runs a whole background cycle. Settings and a venue geofence are stored, and
 * background monitoring starts a PendingIntent scan. A result sent through that intent leads to
 * the enter broadcast. The job scheduled for later, once HostJobScheduler runs it, starts a
 * callback scan whose foreign beacon leads to the exit broadcast. The other two tests check that
 * poll stops scanning after a result and how venue geofences are stored in shared preferences.
 */
package com.ralberix.android.monitoring

import android.Manifest
import android.app.Application
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobService
import android.app.job.JobWorkItem
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.ralberix.android.TestVenue
import com.ralberix.android.TestVenue.pumpUntil
import com.ralberix.android.model.Model
import com.ralberix.android.model.Venue
import com.ralberix.android.webservice.ParseJSON
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import standin.RestServer
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Background monitoring hears a beacon of venue 31, finds the venue on the REST stand-in and enters it; the
 * two-minute check no longer hears it and leaves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class YooBeeMonitoringTest {
    /**
     * Only its class name matters: it is registered with setBroadcastReceiver and then expected as
     * the component of the enter broadcast.
     */
    class VenueReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    /**
     * The system's part for jobs, which Robolectric's JobScheduler only records: JobIntentService work runs at once in
     * its service; scheduled jobs run in their JobService when the test lets their time come.
     */
    class HostJobScheduler(context: Context) : android.app.JobSchedulerImpl(context, null) {
        /**
         * Runs the work instead of queueing it. Posting to the main looper means the service is
         * created only when the test pumps that looper, and onHandleWork then runs on its own
         * thread, away from the main thread.
         */
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            Handler(Looper.getMainLooper()).post {
                val service = service(job)
                // getDeclaredMethod looks only at the service's own class, so that class itself
                // must declare onHandleWork; making it accessible allows the call although the
                // method is protected.
                val handle = service.javaClass.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
                Thread { handle.invoke(service, work.intent) }.start()
            }
            return RESULT_SUCCESS
        }

        /**
         * Runs each pending job whose minimum latency is at most the given time; for example, two
         * minutes is 120000 ms and takes a job delayed by 60000 ms. Each job is cancelled before
         * it starts, so a job the service schedules again under the same id stays pending.
         */
        fun runDue(after: Duration) = allPendingJobs.filter { it.minLatencyMillis <= after.toMillis() }.forEach { job ->
            cancel(job.id)
            val service = service(job) as JobService
            // The system binds a JobService before starting its jobs, so onBind is called first.
            service.onBind(Intent())
            service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, true, false, false, null, null, null))
        }

        /**
         * Builds and creates a new instance of the service class named in the job on each call, so
         * no service state carries over between calls.
         */
        private fun service(job: JobInfo) = Robolectric.buildService(Class.forName(job.service.className) as Class<Service>).create().get()
    }

    @Test
    fun beaconHeardInBackgroundEntersItsVenue() {
        val app = RuntimeEnvironment.getApplication()
        TestVenue.online(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val jobs = HostJobScheduler(app)
        shadowOf(app).setSystemService(Context.JOB_SCHEDULER_SERVICE, jobs)
        val work = Configuration.Builder().build()
        // WorkManager is set up by hand with a default configuration, and setDelegate makes it the
        // instance WorkManager hands out.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor)))
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        TestVenue.serve(RestServer()).use { rest ->
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api-url", rest.url).putString("token", "t0ken").commit()
            YooBeeMonitoring.setBroadcastReceiver(app, VenueReceiver::class.java)
            YooBeeMonitoring.setEnableBleScanning(app, true)
            val zip = File(app.cacheDir, "venue.zip").apply { writeBytes(TestVenue.zip()) }
            YooBeeMonitoring.addGeofence(app, Model(TestVenue.config(rest), zip).venue)
            // addGeofence needs only the parsed Venue, so the zip can go at once; the third test
            // shows the geofence ends up in shared preferences.
            zip.delete()
            val own = UUID.fromString("5e1f0000-0000-4000-8000-00000000c0de")
            // Routed before startInBackground so the first affiliation request already gets this
            // answer.
            rest.routes["GET /1.0/affiliations/self"] = { RestServer.Response(200, """{"uuids":["$own"]}""") }
            YooBeeMonitoring.startInBackground(app)
            assertEquals(YooBeeMonitoring.State.Background, YooBeeMonitoring.getState(app))
            // The affiliation (asked with the api url and token of the settings) adds the customer's own UUID to the scan.
            val ownBeacon = ScanResult(adapter.getRemoteDevice(TestVenue.MAC1), ScanRecord.parseFromBytes(TestVenue.advert(1, own)), -70, 0)
            // ownBeacon is never delivered; it only tests the filters of the PendingIntent scan,
            // which is the scan background monitoring keeps running.
            assertTrue("own uuid", pumpUntil { shadowOf(adapter.bluetoothLeScanner).activeScans.any { it.pendingIntent() != null && it.scanFilters().any { f -> f.matches(ownBeacon) } } })

            val scan = shadowOf(adapter.bluetoothLeScanner).activeScans.single { it.pendingIntent() != null }
            val result = ScanResult(adapter.getRemoteDevice(TestVenue.MAC2), ScanRecord.parseFromBytes(TestVenue.advert(2)), -70, 0)
            // Delivers the result as the system would, in the EXTRA_LIST_SCAN_RESULT list sent
            // through the scan's PendingIntent.
            scan.pendingIntent()!!.send(app, 0, Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf(result)))
            assertTrue("entered", pumpUntil { shadowOf(app).broadcastIntents.any { it.action == YooBeeMonitoring.YOOBEE_ENTER_VENUE } })
            assertEquals(YooBeeMonitoring.State.FoundVenue, YooBeeMonitoring.getState(app))
            assertEquals(TestVenue.ID, YooBeeMonitoring.getVenueId(app))
            val enter = shadowOf(app).broadcastIntents.single { it.action == YooBeeMonitoring.YOOBEE_ENTER_VENUE }
            assertEquals(VenueReceiver::class.java.name, enter.component!!.className)
            // Geofence registration with location services fails in this environment; the failure
            // is logged, not thrown, and monitoring goes on.
            assertTrue(ShadowLog.getLogsForTag("YooBee-Monit").any { it.msg.startsWith("Registering geofences failed: 17: API: LocationServices.API is not available") })
            // The check is scheduled one to two minutes ahead, and runDue with two minutes covers
            // that whole range.
            assertTrue(pumpUntil { jobs.allPendingJobs.any { it.minLatencyMillis in 60000..120000 } })
            jobs.runDue(Duration.ofMinutes(2))
            // The two-minute check hears only a beacon of no known venue.
            val scanner = shadowOf(adapter.bluetoothLeScanner)
            // The check scans through a ScanCallback, unlike the background PendingIntent scan.
            assertTrue(pumpUntil { scanner.activeScans.any { it.scanCallback() != null } })
            val foreign = ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:09"), ScanRecord.parseFromBytes(TestVenue.advert(9)), -70, 0)
            // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES; the foreign result goes
            // to every callback scan, whichever of them the check started.
            scanner.activeScans.mapNotNull { it.scanCallback() }.forEach { it.onScanResult(1, foreign) }
            assertTrue("left", pumpUntil { shadowOf(app).broadcastIntents.any { it.action == YooBeeMonitoring.YOOBEE_EXIT_VENUE } })
            assertEquals(YooBeeMonitoring.State.Background, YooBeeMonitoring.getState(app))
            // Play services answer the new registration (GMS keeps its first context for the process: one test only).
            assertTrue(pumpUntil { ShadowLog.getLogsForTag("YooBee-Monit").count { it.msg.startsWith("Registering geofences failed") } == 3 })
        }
    }

    @Test
    fun pollHearsAVenueBeaconAndStopsScanning() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        YooBeeMonitoring.setEnableBleScanning(app, true)
        val results = AtomicInteger()
        YooBeeMonitoring.poll(app) { results.incrementAndGet() }
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val result = ScanResult(adapter.getRemoteDevice(TestVenue.MAC1), ScanRecord.parseFromBytes(TestVenue.advert(1)), -70, 0)
        // poll starts exactly one scan, and it reports through a callback.
        scanner.activeScans.single().scanCallback()!!.onScanResult(1, result)
        assertTrue(pumpUntil { results.get() == 1 })
        // After one result from a venue beacon, the scan has been stopped.
        assertTrue(scanner.activeScans.isEmpty())
    }

    @Test
    fun venueGeofenceIsCentredOnTheVenueAndKeptOncePerVenue() {
        val app = RuntimeEnvironment.getApplication()
        // Worked numbers: the bbox centre (20, 25) maps to longitude 4.35+20*0.00001 = 4.3502 and
        // latitude 50.85+25*0.00001 = 50.85025. The radius is half the bbox diagonal,
        // sqrt(20²+10²)/2 ≈ 11.18.
        val venue = ParseJSON.parseObject("""{"id":32,"global-transform":"[0.00001,0,0,0.00001,4.35,50.85]",
            "bbox":[{"x":10,"y":20,"z":0},{"x":30,"y":30,"z":0}]}""", Venue::class.java)
        YooBeeMonitoring.addGeofence(app, venue)
        // Adding the same venue twice keeps one fence, named after the venue id.
        YooBeeMonitoring.addGeofence(app, venue)
        assertEquals(1, YooBeeMonitoring.numberOfGeofences(app))
        val fence = JSONArray(app.getSharedPreferences("YooBeeMonitPref", 0).getString("YooBeeMonitGeofences", null)).getJSONObject(0)
        assertEquals("yooBee_venue_32", fence.getString("name"))
        assertEquals(50.85025, fence.getDouble("latitude"), 1e-5)
        assertEquals(4.3502, fence.getDouble("longitude"), 1e-5)
        assertEquals(11.18, fence.getDouble("radius"), 0.01)
        YooBeeMonitoring.removeGeofences(app)
        assertEquals(0, YooBeeMonitoring.numberOfGeofences(app))
    }
}
