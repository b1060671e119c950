package se.drarezo.pager.client

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.Pager
import se.drarezo.pager.host.PagerHost
import standin.PagerServer
import java.io.Closeable
import java.time.Duration

/** The app started from its launcher against stand-in servers (prefs set first), with its running PagerService. */
class AppOnline(count: Int = 1, private val prefs: SharedPreferences.Editor.(List<PagerServer>) -> Unit = {}) : Closeable {
    val servers = List(count) { PagerServer(PagerHost.KEY) }
    val server get() = servers[0]
    val host = PagerHost(server)
    lateinit var pager: Pager
    val service get() = host.services[PagerService::class.java] as PagerService
    val client get() = service.flexClientProvider.client!!

    fun start(online: Boolean = true): AppOnline {
        host.provision()
        host.prefs.edit().apply { prefs(servers) }.commit()
        pager = host.launch().get()
        // Online also waits for OnlineStateHandler, on the client's thread, to log and report it.
        check(host.pumpUntil { host.services.containsKey(PagerService::class.java) && (!online || client.isOnline && host.online()) && host.fullUpdateSent() })
        return this
    }

    fun broadcasts(action: String): List<Intent> = shadowOf(host.app).broadcastIntents.filter { it.action == action }

    /** Online statuses the UI was told of (OnlineStateHandler: 2 connecting, 3 connected, 1 error, 4 reconnect). */
    fun statuses() = broadcasts(PagerService.UPDATE_ONLINE_STATUS).map { it.getIntExtra("status", -1) }

    fun logged(text: String) = ShadowLog.getLogs().any { it.msg.contains(text) }

    fun until(timeoutMs: Long = 15000, condition: () -> Boolean) = host.pumpUntil(timeoutMs, condition)

    /**
     * Moves the clock on by up to ms in steps (landing on each alarm's time plus late ms, as a device fires them),
     * letting the link's threads, handlers and alarms follow; stops once done holds.
     */
    fun advance(ms: Long, step: Long = 250, late: Long = 0, done: () -> Boolean = { false }): Boolean {
        val alarms = shadowOf(host.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val end = SystemClock.elapsedRealtime() + ms
        while (SystemClock.elapsedRealtime() < end) {
            val now = SystemClock.elapsedRealtime()
            val alarm = alarms.peekNextScheduledAlarm()?.triggerAtTime?.plus(late)?.takeIf { it > now } ?: Long.MAX_VALUE
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(step, alarm - now, end - now)))
            host.fireDueAlarms()
            repeat(2) {
                shadowOf(Looper.getMainLooper()).idle()
                host.deliverStartedServices()
                Thread.sleep(10)
            }
            if (done()) return true
        }
        return false
    }

    override fun close() {
        runCatching { service.onDestroy() }
        servers.forEach { it.close() }
    }

    companion object {
        fun msg(type: Int, vararg fields: Tag) = Tag(type.toByte(), arrayOf(*fields))
    }
}
