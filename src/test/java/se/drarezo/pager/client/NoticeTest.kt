/*
 * Tests that the app reports notices to the server: a warning when Bluetooth is switched off with
 * enableBleCheck set, and one notice per NoticeSendingService helper with that helper's severity.
 * Each test opens its own PagerServer with PagerHost.KEY and closes it through use. notices waits
 * for the expected count and formats each NOTICE message the server received as "severity summary
 * | detail".
 */
package se.drarezo.pager.client

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.drarezo.flexudp.messages.MessageFormatter
import se.drarezo.flexudp.messages.NoticeMessage
import se.drarezo.pager.host.PagerHost
import standin.PagerServer

/** Notices to the server (NoticeSendingService → NoticeMessage). */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    @Test
    fun switchingBluetoothOffSendsAWarningNotice() = PagerServer(PagerHost.KEY).use { server ->
        val host = PagerHost(server)
        host.prefs.edit().putBoolean("enableBleCheck", true).commit() // CONFIG flag 1 << 14
        host.start()
        val adapter = (host.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(false)
        host.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        // Severity 25 for this warning. With no extra detail, the detail holds only the client id.
        assertEquals(listOf("25 User switched off Bluetooth | ClientId: 4660"), notices(host, server, 1))
    }

    @Test
    fun severityFollowsTheHelperAndTheClientIdEndsTheDetail() = PagerServer(PagerHost.KEY).use { server ->
        val host = PagerHost(server)
        host.start()
        // A null detail gives just "ClientId: 4660". Otherwise the detail text comes first,
        // followed by a space, as the expected list shows.
        NoticeSendingService.sendDebug(host.app, "Debug", null)
        NoticeSendingService.sendError(host.app, "Error", "Disk full")
        NoticeSendingService.sendFatal(host.app, "Fatal", "Restart")
        // Expected severities are 0 for debug, 50 for error and 100 for fatal.
        assertEquals(listOf("0 Debug | ClientId: 4660", "50 Error | Disk full ClientId: 4660", "100 Fatal | Restart ClientId: 4660"),
            notices(host, server, 3))
    }

    /** Waits for count notices at the server and returns them as "severity summary | detail". */
    private fun notices(host: PagerHost, server: PagerServer, count: Int): List<String> {
        // tagId is a signed Byte, so it is masked to 0..255 before the comparison; a byte of -1
        // becomes 255. The lambda filters server.received again on each call.
        val received = { server.received.filter { (it.tagId.toInt() and 0xff) == MessageFormatter.TagID.NOTICE } }
        // The wait stops at count or more notices but returns them all, so an extra notice makes
        // the caller's exact list comparison fail.
        assertTrue(host.pumpUntil { received().size >= count })
        return received().map { NoticeMessage(it).run { "$severity $summary | $detail" } }
    }
}
