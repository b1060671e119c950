/*
 * The tests start the app through AppOnline against one or more PagerServer instances and drive
 * the server side: they send tagged messages, drop incoming packets and refuse through a proxy
 * setting. Each test then checks the broadcast online statuses, the server's counters (syncs,
 * pings, dropped, messages) and the client callbacks. Time moves either through AppOnline.advance,
 * which lands on each scheduled alarm, or through until, which pumps only until a condition holds.
 * Each test closes AppOnline through use, which destroys the service and closes the servers. One
 * test builds MessageSerializer and MessageDeserializer directly to check how sequence numbers
 * wrap and how packets are reordered.
 */
package se.drarezo.pager.client

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWifiInfo
import se.drarezo.flexudp.FlexUdpSendQueue
import se.drarezo.flexudp.MessageDeserializer
import se.drarezo.flexudp.MessageSerializer
import se.drarezo.flexudp.base.IDeliveryCallback
import se.drarezo.flexudp.base.Message
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.filetransfer.FlexUdpFileTransferClient
import se.drarezo.flexudp.messages.AlarmMessage
import se.drarezo.flexudp.messages.RpcCallMessage
import se.drarezo.pager.client.AppOnline.Companion.msg
import se.drarezo.pager.host.PagerHost
import se.drarezo.pager.models.ServerInfoModel
import se.drarezo.utils.AndroidSystemClock
import java.io.File
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.random.Random

/** The server link from the app's start against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class FlexLinkTest {
    /**
     * Sixteen bytes, 0 through 15, encoded in Base64 on one line; this is the third part of a
     * server entry that goes through a proxy.
     */
    private val guid = Base64.encodeToString(ByteArray(16) { it.toByte() }, Base64.NO_WRAP)
    /**
     * The same server appears twice in the list, so after a failure the client has a next entry
     * that still reaches the same PagerServer.
     */
    private fun twice(): AppOnline = AppOnline { s -> putString("serverList", "127.0.0.1:${s[0].port};127.0.0.1:${s[0].port}") }

    private fun delivery(into: LinkedBlockingQueue<Boolean>) = object : IDeliveryCallback {
        // Records whether the message was delivered when it leaves the send queue; tests poll the
        // queue for the result.
        override fun onRemovedFromQueue(delivered: Boolean) { into.add(delivered) }
    }

    private fun listener(into: LinkedBlockingQueue<Any>) = object : RpcClient.RpcReplyListener {
        // A null reply becomes the text "null" and an error becomes "error", so one queue holds
        // every outcome.
        override fun replyReceived(replyJson: JSONObject?) { into.add(replyJson ?: "null") }
        override fun errorOccurred() { into.add("error") }
        override fun statusUpdated(hasNoConnection: Boolean, hasSentCall: Boolean) {}
    }

    @Test
    fun connectsAndStaysOnline() = AppOnline().start().use { app ->
        assertTrue(app.until { app.statuses().lastOrNull() == 3 })
        val statuses = app.statuses()
        // Connecting (2) comes before the last connected (3).
        assertTrue(statuses.indexOf(2) < statuses.lastIndexOf(3))
        assertEquals("127.0.0.1:${app.server.port}", app.broadcasts(PagerService.UPDATE_ONLINE_STATUS).last().getStringExtra("server"))
        // 61 s on the clock in one-second steps brings exactly one keep-alive ping.
        app.advance(61000, 1000)
        assertTrue(app.until { app.server.pings == 1 })
        app.advance(12000, 1000, late = 400) // the keep-alive check fires late, after the answer arrived
        // Still one sync, so the late keep-alive check did not reconnect.
        assertEquals(1, app.server.syncs)
        assertEquals(3, app.statuses().last())
        app.server.dropIncoming = true
        // With the server ignoring packets, the client reports an error (1) within a minute.
        assertTrue(app.advance(60000, 1000) { app.statuses().last() == 1 })
        // The missing keep-alive answer is logged exactly once.
        assertEquals(1, ShadowLog.getLogs().count { it.msg.contains("No response to keep-alive") })
    }

    @Test
    fun serverListAndDnsFallback() = AppOnline { s ->
        putString("serverList", "nohost.invalid:1;auto")
        putString("autoDetectedServer", "a-1.server.example:${s[0].port}")
    }.start().use { app ->
        assertEquals(listOf("nohost.invalid:1", "a-1.server.example:${app.server.port}", "a-1.relay-one.example:50080",
            "a-2.relay-one.example:50080", "a-3.relay-one.example:50080", "node.relay-two.example:50080",
            "demo.relay-three.example:50080"), app.client.serverList!!.map { it.toUrl() })
        assertTrue(app.until { app.statuses().lastOrNull() == 3 })
        // The unresolvable first entry fails before the client connects to the next one.
        assertTrue(app.statuses().contains(1))
        assertEquals("a-1.server.example:${app.server.port}", app.service.pagerStateProvider.pagerState.onlineServer)
    }

    @Test
    fun receivesAndDispatches() = AppOnline().start().use { app ->
        app.server.send(msg(128, msg(136, Tag(1, "Ward 3 quiet"), Tag(11, 7)), msg(131, Tag(1, "Lunch"), Tag(2, "Desk"))))
        // Type 129 has no handler; it is only logged.
        app.server.send(msg(129, Tag(1, "a1"), Tag(2, "BUTTON")))
        assertTrue(app.until {
            app.broadcasts(PagerService.UPDATE_STATUS_TEXT).any { b ->
                b.getParcelableArrayExtra("serverInfoItems")!!.any { (it as ServerInfoModel).statusText == "Ward 3 quiet" } } &&
                app.broadcasts(PagerService.SHOW_TEXT_MESSAGE).any { it.getStringExtra("text") == "Lunch" } &&
                app.logged("No message handler found for message type: 129")
        })
        // The unknown type did not drop the link, so there is still one sync.
        assertEquals(1, app.server.syncs)
    }

    @Test
    fun sendsWithDeliveryTracking() = AppOnline().start().use { app ->
        val delivered = LinkedBlockingQueue<Boolean>()
        app.client.sendMessage(AlarmMessage("a1", "BUTTON", -1), delivery(delivered))
        assertTrue(app.until { delivered.isNotEmpty() })
        // true once the server has acknowledged the message.
        assertEquals(true, delivered.poll())
        val alarm = app.server.messages().single() as AlarmMessage
        assertEquals(listOf("a1", "BUTTON", -1), listOf(alarm.id, alarm.alarmType, alarm.item))
    }

    @Test
    fun tracksOnlineState() = AppOnline().start().use { app ->
        val state = app.service.pagerStateProvider.pagerState
        assertTrue(app.until { state.onlineStatus == 3 })
        // This message from the server makes the client report 4 (reconnect).
        app.server.send(msg(147, Tag(1, 100.toByte()), Tag(2, false)))
        assertTrue(app.until { app.statuses().last() == 4 })
        val ids = { state.displayItemArray.map { it.id } }
        app.advance(92000, 1000)
        // After 92 s, item 0x40000004 appears in the display list; it leaves again once status is
        // back to 3.
        assertTrue(app.until { ids().contains(0x40000004L) })
        app.advance(10000, 1000)
        assertTrue(app.until { app.statuses().last() == 3 && !ids().contains(0x40000004L) })
        // Two syncs: the first connect and the reconnect.
        assertEquals(2, app.server.syncs)
    }

    @Test
    fun rpcCalls() = AppOnline().start().use { app ->
        app.server.rpcAnswers["TEST_ECHO"] = { param -> listOf("{\"got\":$param}") }
        val scope = RpcClient(app.service.flexClientProvider, app.host.app, app.service.heartbeatService).createScope()
        val replies = LinkedBlockingQueue<Any>()
        scope.callRpc("TEST_ECHO", "{\"n\":1}", listener(replies))
        assertTrue(app.until { replies.isNotEmpty() })
        assertEquals(1, (replies.poll() as JSONObject).getJSONObject("got").getInt("n"))
        val call = app.server.messages().single() as RpcCallMessage
        // The call goes out with server client id 1 and the method and parameters unchanged, under
        // an id that starts with "rpc-".
        assertEquals(listOf(1, "TEST_ECHO", "{\"n\":1}"), listOf(call.serverClientId, call.method, call.serverContext))
        assertTrue(call.callId.startsWith("rpc-"))
        var sync: JSONObject? = null
        // The form without a listener blocks until the reply comes, so it runs on its own thread
        // while the test keeps pumping.
        val caller = thread { sync = scope.callRpc("TEST_ECHO", "2") }
        assertTrue(app.until { !caller.isAlive })
        assertEquals(2, sync!!.getInt("got"))
        scope.destroy()
    }

    @Test
    fun reconnectsAfterConfigChange() = AppOnline().start().use { app ->
        app.host.prefs.edit().putInt("pollInterval", 1).commit()
        app.advance(3000)
        // Changing the poll interval alone does not start pings on the current link.
        assertEquals(0, app.server.pings)
        app.host.prefs.edit().putInt("maxPacketSize", 64).commit()
        // Changing the packet size makes the client reconnect, which shows as a second sync and
        // status 4.
        assertTrue(app.until { app.server.syncs == 2 })
        assertTrue(app.statuses().contains(4))
        app.advance(3000)
        // After the reconnect, the new poll interval brings at least two pings within 3 s.
        assertTrue(app.until { app.server.pings >= 2 })
    }

    @Test
    fun registersWithProxy() = AppOnline { s ->
        s[0].proxy = 0x123456 to 0
        putString("serverList", "127.0.0.1:${s[0].port}:$guid")
    }.start().use { app ->
        assertEquals(setOf(0x123456), app.server.lasIds)
    }

    @Test
    fun downloadsAFile() = AppOnline().start().use { app ->
        val data = Random(1).nextBytes(3000)
        // 3000 bytes in 256-byte blocks make 12 blocks, the last holding 184 bytes; four blocks
        // per chunk give three chunks.
        app.server.blockSize = 256
        app.server.blocksPerChunk = 4
        // The server keys the file by its upper-case hash while the client asks in lower case, so
        // the match ignores case.
        app.server.files["ABCDEF01"] = data
        val done = LinkedBlockingQueue<File>()
        app.service.flexClientProvider.getFileTransferClient().download("abcdef01", object : FlexUdpFileTransferClient.Callback {
            override fun unableToComplete(fileHash: String, reason: FlexUdpFileTransferClient.FailureReason) {}
            override fun downloadCompleted(fileHash: String, fileObject: File) { done.add(fileObject) }
        })
        assertTrue(app.until { done.isNotEmpty() })
        val file = done.poll()!!
        // The finished file is named by the requested hash in the external cache directory.
        assertEquals(File(app.host.app.externalCacheDir, "abcdef01"), file)
        assertArrayEquals(data, file.readBytes())
    }

    @Test
    fun wifiFallback() {
        val app = AppOnline { s ->
            s[0].proxy = 9 to 1
            // The first entry names the Wi-Fi network "Ward"; both entries reach a server that
            // refuses through its proxy.
            putString("serverList", "udp://127.0.0.1:${s[0].port}/$guid?ssid=Ward;udp://127.0.0.1:${s[0].port}/$guid")
            putBoolean("enableWifiFallback", true)
        }
        app.use {
            val wifi = app.host.app.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val onWard = ShadowWifiInfo.newInstance().apply {
                shadowOf(this).setSSID("Ward")
                shadowOf(this).setInetAddress(InetAddress.getByName("192.168.1.5"))
            }
            wifi.isWifiEnabled = true
            shadowOf(wifi).setConnectionInfo(onWard)
            app.start(online = false)
            val failures = { app.statuses().count { it == 1 } }
            fun failUntil(wifiOn: Boolean) = app.advance(40000) { wifi.isWifiEnabled == wifiOn }
            // Nine failed attempts pass with Wi-Fi still on.
            assertTrue(app.advance(20000) { failures() == 9 } && wifi.isWifiEnabled)
            // Further failures while on "Ward" lead the client to switch Wi-Fi off.
            assertTrue(failUntil(false))
            shadowOf(wifi).setConnectionInfo(null)
            // With the connection info cleared, Wi-Fi is switched on again, and the count of
            // failures reaches at least 20.
            assertTrue(failUntil(true))
            assertTrue(failures() >= 20)
            shadowOf(wifi).setConnectionInfo(onWard)
            assertTrue(failUntil(false))
            shadowOf(wifi).setConnectionInfo(null)
            // The proxy no longer refuses, so the client connects.
            app.server.proxy = 9 to 0
            assertTrue(app.until { app.server.syncs == 1 })
            // Wi-Fi stays off through 59 minutes after connecting, and is back on within two more
            // minutes.
            app.advance(3_540_000, 60000)
            assertFalse(wifi.isWifiEnabled)
            app.advance(120_000, 60000)
            assertTrue(wifi.isWifiEnabled)
        }
    }

    @Test
    fun resendsThenGivesUpAndReconnects() = twice().start().use { app ->
        val delivered = LinkedBlockingQueue<Boolean>()
        app.server.dropIncoming = true
        app.client.sendMessage(AlarmMessage("a2", "BUTTON", 3), delivery(delivered))
        // While the server ignores packets, the message is resent until the client gives up,
        // reports not delivered and goes to error (1).
        assertTrue(app.advance(20000) { delivered.isNotEmpty() })
        assertEquals(false, delivered.poll())
        assertEquals(1, app.statuses().last())
        app.client.sendMessage(AlarmMessage("a3", "BUTTON", 3), delivery(delivered))
        // While the link is down, a new message is reported as not delivered during sendMessage
        // itself, so poll already finds false.
        assertEquals(false, delivered.poll())
        app.server.dropIncoming = false
        assertTrue(app.until { app.server.syncs == 2 })
        // Five packets were dropped in all, and none of the messages reached the server.
        assertEquals(5, app.server.dropped)
        assertTrue(app.server.messages().isEmpty())
    }

    @Test
    fun frequentKeepAlivesStayOnlineAndStillNoticeADeadServer() = AppOnline { putInt("pollInterval", 2) }.start().use { app ->
        assertTrue(app.until { app.statuses().lastOrNull() == 3 })
        // With pollInterval 2, 25 s pass without any change of status.
        assertFalse(app.advance(25000, 500) { app.statuses().last() != 3 })
        app.server.dropIncoming = true
        // Frequent keep-alives still notice that the server has gone silent within 30 s.
        assertTrue(app.advance(30000, 500) { app.statuses().last() == 1 })
    }

    @Test
    fun duplicatePacketIsAckedAgainAndHandledOnce() = AppOnline().start().use { app ->
        val delivered = LinkedBlockingQueue<Boolean>()
        val shown = { app.broadcasts(PagerService.UPDATE_STATUS_TEXT).count { b ->
            b.getParcelableArrayExtra("serverInfoItems")!!.any { (it as ServerInfoModel).statusText == "Once" } } }
        app.server.dropIncoming = true
        // The client's acks are dropped, so the server sends the message again.
        app.server.send(msg(136, Tag(1, "Once"), Tag(11, 7)), delivery(delivered))
        // The repeated packet is acked again but handled only once.
        assertTrue(app.until { shown() == 1 })
        app.server.dropIncoming = false
        assertTrue(app.until { delivered.isNotEmpty() })
        assertEquals(true, delivered.poll())
        // Once the acks get through, the message counts as delivered and is still shown once.
        assertEquals(1, shown())
    }

    @Test
    fun wrongFieldTypeDropsTheLinkAndReconnects() = twice().start().use { app ->
        app.server.send(msg(136, Tag(1, "Bad"), Tag(11, "seven")))
        assertTrue(app.until { app.server.syncs == 2 })
        assertTrue(app.statuses().contains(1))
        assertTrue(app.logged("Error while receiving packet"))
    }

    @Test
    fun sequenceWrapsFrom65535To1() {
        // Starting at 65532 puts the wrap within the next few packets.
        val serializer = MessageSerializer(7, PagerHost.KEY).apply { sendSequence = 65532 }
        val deserializer = MessageDeserializer(PagerHost.KEY, 4).apply { setIsServer(true) }
        val queue = FlexUdpSendQueue(AndroidSystemClock())
        val sync = serializer.addSync(queue, 0)
        deserializer.updateExpectedSequence(sync)
        for (n in 1..3) serializer.packetizeMessage(queue, Message(msg(136, Tag(1, "m$n")), 1), null)
        val sent = queue.removeAll().map { it.packet }
        val bytes = sent.map { p -> ByteArray(p.size).also { p.writeToByteArray(it, 0) } }
        val received = bytes.flatMap { deserializer.receive(it, it.size).toList() }
        // Four packets, the sync and the three messages, are numbered 65534, 65535, 1 and 2; zero
        // is skipped on the wrap.
        assertEquals(listOf(65534, 65535, 1, 2), sent.map { it.send })
        assertEquals(listOf("m1", "m2", "m3"), received.map { (it.tags.findTag(1).data) })

        // Out of order across the wrap, one of them twice: each arrives once, in order.
        val late = MessageDeserializer(PagerHost.KEY, 4).apply { setIsServer(true); updateExpectedSequence(sync) }
        // The packets arrive as 0, 3, 2, 3, 1, with packet 3 twice; the messages still come out
        // once each and in order.
        val reordered = listOf(bytes[0], bytes[3], bytes[2], bytes[3], bytes[1]).flatMap { late.receive(it, it.size).toList() }
        assertEquals(listOf("m1", "m2", "m3"), reordered.map { (it.tags.findTag(1).data) })
    }

    @Test
    fun rpcWaitsForTheLinkAndReportsMissingReplies() = AppOnline().start().use { app ->
        app.server.rpcAnswers["TEST_DIAL"] = { listOf("DIAL 555") }
        val scope = RpcClient(app.service.flexClientProvider, app.host.app, app.service.heartbeatService).createScope()
        val replies = LinkedBlockingQueue<Any>()
        // The server sends a message that takes the client offline before the call.
        app.server.send(msg(147, Tag(1, 5.toByte()), Tag(2, false)))
        assertTrue(app.until { !app.client.isOnline })
        scope.callRpc("TEST_DIAL", "{}", listener(replies))
        // A call made while offline waits for the link and is sent after the reconnect.
        app.advance(8000) { replies.isNotEmpty() }
        val dial = replies.poll() as JSONObject
        // The plain reply "DIAL 555" is turned into JSON with command and number fields.
        assertEquals(listOf("DIAL", "555"), listOf(dial.getString("command"), dial.getString("number")))
        assertEquals(2, app.server.syncs)
        scope.callRpc("TEST_UNANSWERED", "{}", listener(replies))
        assertTrue(app.until { app.server.messages().size == 2 })
        // The server gets a call it does not answer, and the listener receives an error within 11
        // s.
        assertTrue(app.advance(11000) { replies.isNotEmpty() })
        assertEquals("error", replies.poll())
    }

    @Test
    fun proxyRefusalMovesToTheNextServer() = AppOnline(2) { s ->
        s[0].proxy = 5 to 1
        putString("serverList", "127.0.0.1:${s[0].port}:$guid;127.0.0.1:${s[1].port}")
    }.start().use { app ->
        assertTrue(app.until { app.servers[1].syncs == 1 })
        assertEquals(0, app.server.syncs)
        // The refusing server never syncs and records no id.
        assertTrue(app.server.lasIds.isEmpty())
    }

    @Test
    fun fileTransferWithoutAnswerTimesOut() = AppOnline().start().use { app ->
        val failed = LinkedBlockingQueue<FlexUdpFileTransferClient.FailureReason>()
        app.service.flexClientProvider.getFileTransferClient().download("deadbeef", object : FlexUdpFileTransferClient.Callback {
            override fun unableToComplete(fileHash: String, reason: FlexUdpFileTransferClient.FailureReason) { failed.add(reason) }
            override fun downloadCompleted(fileHash: String, fileObject: File) {}
        })
        // With no such file on the server, the download fails with Timeout within 12 s.
        assertTrue(app.advance(12000) { failed.isNotEmpty() })
        assertEquals(FlexUdpFileTransferClient.FailureReason.Timeout, failed.poll())
        // No partial .tmp file is left behind.
        assertFalse(File(app.host.app.externalCacheDir, "deadbeef.tmp").exists())
    }

    @Test
    fun serviceRestartConnectsOnAFreshSocket() = AppOnline().start().use { app ->
        app.service.onDestroy()
        // A fresh PagerService takes the destroyed one's place, and it connects again as a second
        // sync.
        app.host.services[PagerService::class.java] = Robolectric.buildService(PagerService::class.java).create().get()
        assertTrue(app.until { app.server.syncs == 2 })
    }

    @Test
    fun alarmMenuOptionReachesTheServer() = AppOnline().start().use { app ->
        app.host.app.startService(android.content.Intent(AlarmSendingService.ACTION_SEND_ALARM)
            .setClass(app.host.app, PagerService::class.java).putExtra("command", PagerService.MENU_COMMAND)
            .putExtra("menuCommand", "ALARM").putExtra("alarmId", "a4").putExtra("alarmType", "ASSIST"))
        // The intent takes the menu path through PagerService and reaches the server as a single
        // AlarmMessage.
        assertTrue(app.until { app.server.messages().isNotEmpty() })
        assertEquals("ASSIST", (app.server.messages().single() as AlarmMessage).alarmType)
    }
}
