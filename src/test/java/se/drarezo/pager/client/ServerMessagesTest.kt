/*
 * Tests each server-to-pager message type through AppOnline. The server sends a message built by
 * msg(type, tags), and the test waits with until, then checks the pager state, local broadcasts,
 * notifications, preferences or the replies the server received. Every test runs inside use, so
 * the app and server are closed even when an assertion fails. state and alarms read the service's
 * pager state. routed digs the pager's replies out of the type 240 messages the server received.
 */
package se.drarezo.pager.client

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import com.android.internal.telephony.ISms
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.RpcCallMessage
import se.drarezo.flexudp.messages.SendLogMessage
import se.drarezo.pager.R
import se.drarezo.pager.client.AppOnline.Companion.msg
import se.drarezo.pager.confirmlogin.ConfirmLoginActivity
import se.drarezo.pager.models.MenuItemModel
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

/** Each server message the pager handles, sent by the stand-in server to the app as it starts. */
@RunWith(RobolectricTestRunner::class)
class ServerMessagesTest {
    private fun AppOnline.state() = service.pagerStateProvider.pagerState
    /**
     * Alarms as (sendingClient, id) pairs in display order; tests compare whole lists to check
     * both ordering and removal.
     */
    private fun AppOnline.alarms() = state().displayItemArray.map { it.sendingClient to it.id }
    /**
     * From each type 240 message, takes the first tag inside tag 4 and keeps those whose masked id
     * equals type. The mask lets type 139 match even though the byte value is negative.
     */
    private fun AppOnline.routed(type: Int) = server.received.filter { it.tagId == 240.toByte() }
        .map { it.findTag(4).allTags[0] }.filter { (it.tagId.toInt() and 0xff) == type }
    /**
     * A type 134 message that adds an alarm: id in tag 1, text in tag 6, priority as a Short in
     * tag 10 and the sending client in tag 11.
     */
    private fun add(client: Int, id: Int, priority: Int, text: String) =
        msg(134, Tag(1, id), Tag(6, text), Tag(10, priority.toShort()), Tag(11, client))

    @Test
    fun displayStatShowsTheStatusText() = AppOnline().start().use { app ->
        app.server.send(msg(136, Tag(1, "Night shift"), Tag(11, 7)))
        assertTrue(app.until { app.host.texts(app.pager.window.decorView).contains("Night shift") })
        assertEquals("Night shift", app.state().serverInfoItems.single { it.sendingClient == 7 }.statusText)
    }

    @Test
    fun displayAddAddsAlarmsInPriorityOrder() = AppOnline { putBoolean("enableNotifications", true) }.start().use { app ->
        app.server.send(add(7, 1, 20, "Low"))
        app.server.send(add(7, 2, 90, "High"))
        // The priority 90 alarm comes first although it was sent second.
        assertTrue(app.until { app.alarms() == listOf(7 to 2L, 7 to 1L) })
        // One ACTION_NEW_ALARM broadcast per alarm added.
        assertEquals(2, app.broadcasts("se.drarezo.pager.ACTION_NEW_ALARM").size)
        val notifications = shadowOf(app.host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // With enableNotifications set, each alarm gets a notification on the ALARM channel.
        assertTrue(app.until { notifications.allNotifications.count { it.channelId == "se.drarezo.pager.notifications.ALARM" } == 2 })
    }

    /**
     * Four alarms of equal priority. The ids 1 and 2 repeat across clients 7 and 8, so removals
     * below must match both the id and the client.
     */
    private fun fourAlarms() = AppOnline().start().also { app ->
        listOf(add(7, 1, 20, "a"), add(7, 2, 20, "b"), add(8, 1, 20, "c"), add(8, 2, 20, "d")).forEach { app.server.send(it) }
        assertTrue(app.until { app.alarms().size == 4 })
    }

    @Test
    fun displayDelRemovesAnAlarm() = fourAlarms().use { app ->
        app.server.send(msg(135, Tag(1, 1), Tag(11, 7)))
        assertTrue(app.until { app.alarms() == listOf(7 to 2L, 8 to 1L, 8 to 2L) })
        // The last display-update broadcast must also carry the remaining three items.
        assertTrue(app.until { app.broadcasts(PagerService.UPDATE_DISPLAY_ITEMS).last().getParcelableArrayExtra("newItems")!!.size == 3 })
    }

    @Test
    fun displayClearRemovesAClientsAlarms() = fourAlarms().use { app ->
        app.server.send(msg(133, Tag(11, 8)))
        assertTrue(app.until { app.alarms() == listOf(7 to 1L, 7 to 2L) })
        assertTrue(app.until { app.broadcasts(PagerService.UPDATE_DISPLAY_ITEMS).last().getParcelableArrayExtra("newItems")!!.size == 2 })
    }

    @Test
    fun configWriteSetsMenuSiteAndSettings() = AppOnline().start().use { app ->
        app.server.send(msg(139, Tag(3, 45), Tag(5, "Ward 3"), Tag(7, 32 or 4096), Tag(8, "127.0.0.1:${app.server.port}"),
            Tag(10, 120), Tag(21, 1024), Tag(22, 4), Tag(16, "video.example"),
            msg(132, Tag(1, "Desk"), Tag(7, "\ue0b0"), Tag(3, "Desk phone 1234"))))
        assertTrue(app.until { app.pager.supportActionBar?.title == "Ward 3" })
        assertEquals("Desk", (app.broadcasts(PagerService.UPDATE_GLOBAL_SETTINGS).last()
            .getParcelableArrayExtra("menuItems")!!.single() as MenuItemModel).text)
        val prefs = app.host.prefs
        assertEquals(listOf(true, true, false), listOf("popup", "enableBleScanner", "lockKeypad").map { prefs.getBoolean(it, false) })
        assertEquals(listOf(45, 120), listOf(prefs.getInt("pollInterval", 0), prefs.getInt("connectivityAlarmTimeOut", 0)))
        assertEquals("video.example", prefs.getString("videoServer", ""))
        // The stored server list gains a trailing ";".
        assertEquals("127.0.0.1:${app.server.port};", prefs.getString("serverList", ""))
    }

    @Test
    fun configReadIsAnsweredWithVersionAndHardware() = AppOnline().start().use { app ->
        app.server.send(msg(139, Tag(0, true), Tag(6, 12)))
        assertTrue(app.until { app.routed(139).isNotEmpty() })
        val route = app.server.received.single { it.tagId == 240.toByte() }
        assertEquals(listOf(true, 12), listOf(route.findTag(5).data, route.findTag(7).data))
        val reply = app.routed(139).single()
        // The reply's tags 1, 2, 3, 5, 13 and 14 must hold these values; tag 12 is only required
        // to be a String.
        assertEquals(listOf("Pager Android", "5.0.580", 60, "BXO Pager", Build.MODEL, "Android ${Build.VERSION.RELEASE} Level 35"),
            listOf(1, 2, 3, 5, 13, 14).map { reply.findTag(it.toByte()).data })
        assertTrue(reply.findTag(12).data is String)
    }

    @Test
    fun textMessageIsShown() = AppOnline().start().use { app ->
        app.server.send(msg(131, Tag(1, "Lunch is served"), Tag(2, "Kitchen"), Tag(3, 1), Tag(4, 9), Tag(5, 0)))
        assertTrue(app.until { ShadowToast.getTextOfLatestToast() == "Lunch is served" })
        val shown = app.broadcasts(PagerService.SHOW_TEXT_MESSAGE).single()
        assertEquals(listOf("Kitchen", 9, 1), listOf(shown.getStringExtra("from"), shown.getIntExtra("id", 0), shown.getIntExtra("flags", 0)))
        val notifications = shadowOf(app.host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("Lunch is served", notifications.getNotification(R.string.message_notification_title)
            .extras.getCharSequence("android.text").toString())
    }

    @Test
    fun rpcReplyIsBroadcastInTheApp() = AppOnline().start().use { app ->
        val replies = LinkedBlockingQueue<Intent>()
        // The receiver is registered before the message is sent so the reply cannot be missed. The
        // queue lets the receiver add while the test polls.
        LocalBroadcastManager.getInstance(app.host.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { replies.add(intent) }
        }, IntentFilter(PagerService.ACTION_RPC_REPLY))
        // Repeated tag 4 entries become the commands array in the order they were sent.
        app.server.send(msg(146, Tag(2, "PL_GET_PARTS"), Tag(3, "rpc-77"), Tag(4, "{\"a\":1}"), Tag(4, "{\"b\":2}")))
        assertTrue(app.until { replies.isNotEmpty() })
        val reply = replies.poll()!!
        assertEquals(listOf("PL_GET_PARTS", "rpc-77"), listOf(reply.getStringExtra("method"), reply.getStringExtra("callId")))
        assertArrayEquals(arrayOf("{\"a\":1}", "{\"b\":2}"), reply.getStringArrayExtra("commands"))
    }

    @Test
    fun reconnectAfterTheDelayOrToTheNextServer() = AppOnline(2) { s ->
        putString("serverList", "127.0.0.1:${s[0].port};127.0.0.1:${s[1].port}")
    }.start().use { app ->
        app.server.send(msg(147, Tag(1, 3.toByte()), Tag(2, false)))
        assertTrue(app.until { app.statuses().last() == 4 })
        app.advance(2500)
        assertEquals(1, app.server.syncs)
        assertTrue(app.advance(1500) { app.server.syncs == 2 })
        // With 0 and true, the pager is expected to move on to the second server in the list.
        app.server.send(msg(147, Tag(1, 0.toByte()), Tag(2, true)))
        assertTrue(app.until { app.servers[1].syncs == 1 })
    }

    @Test
    fun smsRelaySendsAndReports() = AppOnline().start().use { app ->
        // A device with telephony: divideMessage asks the SMS service for the subscription.
        TelephonyManager.disableServiceHandleCaching()
        // The null proxy answers every ISms call with default values, which is enough for
        // divideMessage to run.
        ShadowServiceManager.addBinderService("isms", ISms::class.java, ReflectionHelpers.createNullProxy(ISms::class.java))
        val sent = { shadowOf(SmsManager.getDefault()).lastSentTextMessageParams }
        val before = sent() // the SmsManager outlives a test, and with it what an earlier one sent
        app.server.send(msg(148, Tag(3, "Door 4 open"), Tag(4, "+46701234567"), Tag(5, 77), Tag(6, 12)))
        // Waits for the first 148 reply and for a send params object different from the one
        // recorded before.
        assertTrue(app.until { app.routed(148).isNotEmpty() && sent() !== before })
        val sms = sent()
        assertEquals(listOf("+46701234567", "Door 4 open"), listOf(sms.destinationAddress, sms.text))
        // Firing the sent PendingIntent with RESULT_OK stands for the send result and triggers the
        // second 148 reply.
        sms.sentIntent.send(app.host.app, Activity.RESULT_OK, null)
        assertTrue(app.until { app.routed(148).size == 2 })
        // Tag 2 of the two replies holds 1 shl 16 (65536) and then 1 shl 17 (131072). The first
        // reply also echoes id 77 from tag 5.
        assertEquals(listOf(1 shl 16, 1 shl 17), app.routed(148).map { it.findTag(2).data })
        assertEquals(77, app.routed(148)[0].findTag(5).data)
    }

    @Test
    fun notifyStartsTheDownloads() = AppOnline().start().use { app ->
        listOf("Planning", "ActionTags", "Beacons").forEach { app.server.send(msg(149, Tag(1, it), Tag(2, 3))) }
        val methods = { app.server.messages().filterIsInstance<RpcCallMessage>().map { it.method }.toSet() }
        // A set, because the three downloads may start in any order.
        assertTrue(app.until { methods() == setOf("PL_GET_ACTIONS", "AT_GET_DATABASE", "BE_GET_DATABASE") })
    }

    @Test
    fun installDownloadsTheApp() = AppOnline().start().use { app ->
        app.server.files["0A0B0C0D"] = ByteArray(1500) { it.toByte() }
        app.server.send(msg(150, Tag(1, "hash:0a0b0c0d")))
        assertTrue(app.until { app.alarms().contains(0x40000000 to 0x40000003L) })
        assertEquals(1500L, File(app.host.app.externalCacheDir, "0a0b0c0d.apk").length())
    }

    @Test
    fun sendLogReturnsTheLog() = AppOnline().start().use { app ->
        app.server.send(msg(151))
        assertTrue(app.until { app.server.messages().any { it is SendLogMessage } })
        val log = app.server.received.single { it.tagId == 151.toByte() }.findTag(2).data as String
        assertTrue(log.contains("FlexClient status changed to: CONNECTED"))
        // The log arrives with no url.
        assertNull((app.server.messages().single() as SendLogMessage).url)
    }

    @Test
    fun confirmLoginAsksAndCancels() = AppOnline().start().use { app ->
        val notifications = shadowOf(app.host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val security = { notifications.allNotifications.any { it.channelId == "se.drarezo.pager.notifications.SECURITY" } }
        // Tag 3 true asks for confirmation: a SECURITY notification and ConfirmLoginActivity with
        // the token. The same token with false removes the notification.
        app.server.send(msg(152, Tag(1, "tok1"), Tag(3, true)))
        assertTrue(app.until { security() })
        val asked = shadowOf(app.host.app).nextStartedActivity
        assertEquals(ConfirmLoginActivity::class.java.name, asked.component!!.className)
        assertEquals("tok1", asked.getStringExtra("token"))
        app.server.send(msg(152, Tag(1, "tok1"), Tag(3, false)))
        assertTrue(app.until { !security() })
    }
}
