package se.drarezo.pager.host

import android.app.AlarmManager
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import se.drarezo.pager.Pager
import se.drarezo.pager.PagerApplication
import se.drarezo.pager.client.PagerService
import standin.PagerServer
import java.io.File
import java.io.FileOutputStream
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

    /** Provisions, launches Pager and waits until PagerService runs and the client is online. */
    fun start(): Pager {
        provision()
        val pager = launch().get()
        check(pumpUntil { services.containsKey(PagerService::class.java) && server.syncs > 0 }) { "the app did not go online" }
        return pager
    }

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

    private fun fireDueAlarms() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val now = android.os.SystemClock.elapsedRealtime()
        for (alarm: ShadowAlarmManager.ScheduledAlarm in alarms.scheduledAlarms) {
            if (alarm.triggerAtTime <= now) alarms.fireAlarm(alarm)
        }
    }

    /** Runs the host for up to timeoutMs of real time, until the condition holds; returns whether it did. */
    fun pumpUntil(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            deliverStartedServices()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            fireDueAlarms()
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
        private const val STEP_MS = 20L
        private const val WIDTH = 480
        private const val HEIGHT = 800
    }
}
