package se.drarezo.pager.host

import android.content.Intent
import android.widget.ListView
import org.junit.After
import org.robolectric.Shadows.shadowOf
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.AlarmMessage
import se.drarezo.pager.Pager
import se.drarezo.pager.R
import se.drarezo.pager.ui.drawer.NavDrawerItem
import standin.PagerServer

/** A job test from the app's start: the stand-in server and the host, the server closed after each test. */
abstract class HostedTest {
    val server = PagerServer(PagerHost.KEY)
    val host = PagerHost(server)

    @After
    fun closeServer() = server.close()
}

/** A write CONFIG (poll, monitoring and server kept, flags untouched) with these settings and OPTION menu items. */
fun PagerServer.sendConfig(vararg tags: Tag) =
    send(Tag(139.toByte(), arrayOf(Tag(3, 60), Tag(10, 90), Tag(8, "127.0.0.1:$port"), Tag(7, -1), *tags)))

/** A menu OPTION: 2 callback number, 5 module URL, or an RPC_CALL (145) action. */
fun option(text: String, action: Tag) = Tag(132.toByte(), arrayOf(Tag(1, text), action))

/** Clicks the drawer item with this title once the server's menu shows it. */
fun PagerHost.clickMenu(pager: Pager, title: String) {
    val nav = pager.findViewById<ListView>(R.id.drawer_list)
    val at = { (0 until nav.adapter.count).indexOfFirst { (nav.adapter.getItem(it) as NavDrawerItem).title == title } }
    check(pumpUntil { at() >= 0 }) { "no menu item $title" }
    nav.performItemClick(null, at(), 0)
}

/** The activity intent started last (null when none), taken off Robolectric's record. */
fun PagerHost.startedActivity(): Intent? = shadowOf(app).nextStartedActivity

/** The ALARM messages the client sent, as "type id". */
fun PagerServer.alarms(): List<String> = messages().filterIsInstance<AlarmMessage>().map { "${it.alarmType} ${it.id}" }
