package se.drarezo.pager.host

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.widget.ImageView
import android.widget.ListView
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.Pager
import se.drarezo.pager.R
import standin.PagerServer
import java.time.Duration

/** Job tests from the app's start: the stand-in server, the host and the launched Pager, with the server's messages. */
abstract class AppJobTest {
    lateinit var server: PagerServer
    lateinit var host: PagerHost
    lateinit var pager: Pager
    lateinit var controller: ActivityController<Pager>

    @After
    fun closeServer() {
        if (::server.isInitialized) server.close()
    }

    /** A provisioned app with these settings, not launched. */
    fun provision(settings: SharedPreferences.Editor.() -> Unit = {}) {
        server = PagerServer(PagerHost.KEY)
        host = PagerHost(server)
        host.provision()
        host.prefs.edit().apply(settings).commit()
    }

    /** Starts the app with these settings (written before the start). */
    fun start(settings: SharedPreferences.Editor.() -> Unit = {}): Pager {
        provision(settings)
        controller = host.launch()
        pager = controller.get()
        val status = pager.findViewById<ImageView>(R.id.StatusImageView)
        until("connected") { status.drawable.level == 3 && host.fullUpdateSent() }
        return pager
    }

    /** The activities started since the last call. */
    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(host.app).nextStartedActivity }.toList()

    fun until(what: String, condition: () -> Boolean) = assertTrue(what, host.pumpUntil(condition = condition))

    /** Sends a message and runs the host until the client has ACKed and handled it. */
    fun deliver(message: Tag) {
        var acked = false
        server.send(message) { acked = it }
        until("message delivered") { acked }
        host.pump(300)
    }

    /** The first message of this type the client sent. */
    fun received(type: Int): Tag = server.await(type) { host.pump(20) } ?: throw AssertionError("nothing of type $type sent")

    /** RECONNECT from the server, once the client's one-shot timer after going online has run. */
    fun reconnectIn(seconds: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        host.pump(300)
        server.send(Tag(147.toByte(), arrayOf(Tag(1, seconds.toByte()), Tag(2, false))))
    }

    /** Long-presses the alarm row showing this text and returns the popup's list of options. */
    fun alarmOptions(text: String): ListView {
        val list = pager.findViewById<ListView>(R.id.ActiveAlarmsList)
        val row = (0 until list.childCount).first { host.texts(list.getChildAt(it)).contains(text) }
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(row), row, list.adapter.getItemId(row))
        return shadowOf(host.app).latestPopupWindow.contentView as ListView
    }

    fun shown(): Fragment? = pager.supportFragmentManager.findFragmentById(R.id.mainFragment)

    /** DISPLAYADD from sending client 7. */
    fun alarm(id: Int, top: String, prio: Int = 100, vararg more: Tag) =
        Tag(134.toByte(), arrayOf(Tag(1, id), Tag(6, top), Tag(10, prio.toShort()), Tag(11, 7), *more))

    /** OPTION with an action tag (2 callback, 3 infotext, 4 url, 5 module, 6 app, or a message). */
    fun option(text: String, vararg actions: Tag) = Tag(132.toByte(), arrayOf(Tag(1, text), *actions))

    /** A write CONFIG with the site text, settings flags and menu options. */
    fun config(site: String, flags: Int = -1, vararg options: Tag) = Tag(139.toByte(), arrayOf(Tag(3, 60), Tag(5, site),
        Tag(7, flags), Tag(8, "127.0.0.1:${server.port}"), Tag(9, 0.toByte()), Tag(11, 0.toByte()), Tag(10, 90), *options))
}
