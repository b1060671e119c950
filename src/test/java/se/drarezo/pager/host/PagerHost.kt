package se.drarezo.pager.host

import android.app.Activity
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLog
import se.drarezo.pager.Pager
import se.drarezo.pager.PagerApplication
import se.drarezo.pager.client.PagerService
import standin.PagerServer
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.Duration

/**
 * Robolectric as the app's host: provisions the app for the stand-in server on 127.0.0.1, launches Pager, does the
 * host's part for started services (Robolectric only records startService) and for due alarms, and lets the main
 * looper's clock follow real time while the network threads work.
 */
class PagerHost(val server: PagerServer) {
    val app = RuntimeEnvironment.getApplication() as PagerApplication
    val prefs = PreferenceManager.getDefaultSharedPreferences(app)!!
    val services = LinkedHashMap<Class<*>, Service>()
    private var startId = 0

    init {
        // Each test is a new process: FileProvider would keep the first test's file roots in its static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    fun provision(clientId: Int = 0x1234) {
        prefs.edit().putInt("clientId", clientId)
            .putString("clientKey", Base64.encodeToString(KEY, Base64.NO_WRAP))
            .putString("serverList", "127.0.0.1:${server.port}")
            .putString("serverId", "")
            .putInt("transmitWindowSize", 4)
            .putInt("textSize", 20)
            .putInt("RegistrationCompleted", 1)
            .commit()
    }

    fun launch(): ActivityController<Pager> = Robolectric.buildActivity(Pager::class.java).setup()

    /** The launcher's controller once start() ran: pause and resume it to show the pager again. */
    lateinit var pagerController: ActivityController<Pager>

    /** Provisions, launches Pager and waits until the client is online and PagerService has sent its first full update. */
    fun start(): Pager {
        provision()
        pagerController = launch()
        val pager = pagerController.get()
        check(pumpUntil { online() && fullUpdateSent() }) { "the app did not go online" }
        return pager
    }

    /** Whether the app has told its UI that the link is up (status 3, connected). */
    fun online() = shadowOf(app).broadcastIntents.toTypedArray()
        .any { it.action == PagerService.UPDATE_ONLINE_STATUS && it.getIntExtra("status", -1) == 3 }

    /**
     * Whether PagerService has sent the launcher's full update: it runs on the service's own thread and reads the state
     * first, so what the server sends while it runs can be overwritten by it.
     */
    fun fullUpdateSent() = ShadowLog.getLogsForTag("PagerService").any { it.msg == "Done sending UI updates" }

    /** Creates or reaches the services the app started, as the host would. */
    fun deliverStartedServices() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className)
            val service = services[cls]
            if (service == null) {
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildService(cls as Class<Service>, intent).create()
                services[cls] = controller.get()
                controller.startCommand(0, ++startId)
            } else {
                service.onStartCommand(intent, 0, ++startId)
            }
        }
    }

    /** Does the download manager's part: fetches each new download to its destination and broadcasts completion. */
    private fun deliverDownloads() {
        val manager = app.getSystemService(DownloadManager::class.java)
        manager.query(DownloadManager.Query()).use { downloads ->
            while (downloads.moveToNext()) {
                val id = downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID))
                val request = shadowOf(shadowOf(manager).getRequest(id))
                if (request.status == DownloadManager.STATUS_SUCCESSFUL || request.status == DownloadManager.STATUS_FAILED) continue
                request.status = try {
                    File(request.destination.path!!).apply { parentFile?.mkdirs() }.outputStream()
                        .use { out -> URL(request.uri.toString()).openStream().use { it.copyTo(out) } }
                    DownloadManager.STATUS_SUCCESSFUL
                } catch (e: java.io.IOException) {
                    DownloadManager.STATUS_FAILED
                }
                app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            }
        }
    }

    /** Launches, as the system would, the next activity of that class the app (or the system's NFC dispatch) started. */
    fun <T : Activity> launchStarted(cls: Class<T>, timeoutMs: Long = 10000): ActivityController<T> {
        var intent: Intent? = null
        check(pumpUntil(timeoutMs) {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull {
                (it.component?.className ?: app.packageManager.resolveActivity(it, 0)?.activityInfo?.name) == cls.name }
                ?.also { intent = it } != null
        }) { "${cls.simpleName} was not started" }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Creates a service the app binds to, as the system would, and keeps it among the running services. */
    fun bindable(cls: Class<out Service>): Service = bindable(app, cls).also { services[cls] = it }

    fun fireDueAlarms() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val now = android.os.SystemClock.elapsedRealtime()
        for (alarm: ShadowAlarmManager.ScheduledAlarm in alarms.scheduledAlarms) {
            // scheduledAlarms is a copy: fireAlarm deschedules it (throws if an earlier one cancelled it).
            val rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
            if (alarm.triggerAtTime <= if (rtc) System.currentTimeMillis() else now) runCatching { alarms.fireAlarm(alarm) }
        }
    }

    /** Runs the host for up to timeoutMs of real time, until the condition holds; returns whether it did. */
    fun pumpUntil(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            deliverStartedServices()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            fireDueAlarms()
            deliverDownloads()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(STEP_MS)
        }
    }

    fun pump(ms: Long) {
        pumpUntil(ms) { false }
    }

    /** The texts the screen shows, in view order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun savePng(view: View, file: File) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, WIDTH, HEIGHT)
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        val KEY = "0123456789abcdef".toByteArray()

        /**
         * Creates a service that code binds to: Robolectric hands bindService callers only a binder registered
         * beforehand, and (unlike Android) reports an explicit unbind as a disconnection unless told not to.
         */
        fun bindable(app: android.app.Application, cls: Class<out Service>): Service {
            val intent = Intent(app, cls)
            val service = Robolectric.buildService(cls, intent).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
            return service
        }

        private const val STEP_MS = 20L
        private const val WIDTH = 480
        private const val HEIGHT = 800
    }
}
