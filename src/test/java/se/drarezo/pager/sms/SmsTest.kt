package se.drarezo.pager.sms

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.MessageFormatter
import se.drarezo.flexudp.messages.RouteMessage
import se.drarezo.flexudp.messages.SmsRelayMessage
import se.drarezo.pager.host.PagerHost
import se.drarezo.pager.host.sendConfig
import standin.PagerServer

/** Incoming SMS (SmsReceiver, reached by the system's SMS_RECEIVED broadcast): relay to the server, app install. */
@RunWith(RobolectricTestRunner::class)
class SmsTest {
    @Test
    fun incomingSmsIsRelayedToTheServerAndAnInstallSmsDownloadsTheApp() = withApp { host, server ->
        // CONFIG write: SMS server client 77 (tag 4), relay flag 512
        server.sendConfig(Tag(4, 77), flags = 512)
        assertTrue(host.pumpUntil { host.prefs.getBoolean("smsRelayEnabled", false) })
        receive(host, sms("Door 4 is open"))
        assertEquals(listOf("+46701234567: Door 4 is open"), relayed(host, server, 1))
        assertEquals(77, server.received.last { (it.tagId.toInt() and 0xff) == MessageFormatter.TagID.ROUTE }
            .findTag(RouteMessage.TAG_TO_CLIENT_ID).data)

        server.files["0123abcd"] = ByteArray(600) { it.toByte() }
        receive(host, sms("hash:0123abcd"))
        assertTrue("hash: source fetched from the server by file transfer (FF 03)",
            host.pumpUntil(5000) { java.io.File(host.app.externalCacheDir, "0123abcd.apk").length() == 600L })
        // A web address could name any server: it goes to the relay as text and is not downloaded.
        receive(host, sms("https://127.0.0.1/pager.apk"))
        assertEquals(listOf("+46701234567: Door 4 is open", "+46701234567: https://127.0.0.1/pager.apk"), relayed(host, server, 2))
        assertEquals(0, shadowOf(host.app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
    }

    @Test
    fun relayNeedsBothSettingsJoinsThePartsAndLeavesTextsWithMoreThanASourceToTheRelay() = withApp { host, server ->
        receive(host, sms("relay off"))
        host.prefs.edit().putBoolean("smsRelayEnabled", true).putBoolean("smsRelayForwardIncoming", false).commit()
        receive(host, sms("forwarding off"))
        host.prefs.edit().remove("smsRelayForwardIncoming").commit()
        receive(host, sms("Part one, ", "part two"))
        receive(host, sms("Update: https://127.0.0.1/pager.apk"))

        assertEquals(listOf("+46701234567: Part one, part two", "+46701234567: Update: https://127.0.0.1/pager.apk"),
            relayed(host, server, 2))
    }

    private fun withApp(test: (PagerHost, PagerServer) -> Unit) = PagerServer(PagerHost.KEY).use { server ->
        val host = PagerHost(server)
        host.start()
        test(host, server)
    }

    /** Waits for count SMSRELAY messages routed to the server and returns them as "terminal: text". */
    private fun relayed(host: PagerHost, server: PagerServer, count: Int): List<String> {
        val routes = { server.received.filter { (it.tagId.toInt() and 0xff) == MessageFormatter.TagID.ROUTE } }
        host.pumpUntil { routes().size >= count }
        return routes().map {
            val m = SmsRelayMessage((it.findTag(4).data as Array<*>)[0] as Tag, MessageFormatter())
            "${m.remoteTerminal}: ${m.message}"
        }
    }

    private fun receive(host: PagerHost, sms: Intent) {
        host.app.sendBroadcast(sms)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** SMS_RECEIVED as the system broadcasts it: one SMS-DELIVER PDU (3GPP, UCS-2 text) per part, from +46701234567. */
    private fun sms(vararg parts: String) = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("format", "3gpp")
        .putExtra("pdus", parts.map {
            val body = it.toByteArray(Charsets.UTF_16BE)
            byteArrayOf(0, 4, 11, 0x91.toByte(), 0x64, 0x07, 0x21, 0x43, 0x65, 0xF7.toByte(), 0, 8,
                0x20, 0x80.toByte(), 0x62, 0x91.toByte(), 0x73, 0x14, 0x08, body.size.toByte()) + body
        }.toTypedArray<Any>())
}
