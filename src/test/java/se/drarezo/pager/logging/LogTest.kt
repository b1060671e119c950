/*
 * Tests the diagnostic log BxoLog against the test's pager server and an upload server. A SENDLOG
 * without a URL must bring the whole log back in the reply, and each entry must match a logcat
 * record. A SENDLOG with a URL must POST the log there instead of replying, and a failed upload
 * must be logged. A separate test fills a BxoLog directly to check its entry limit and how debug
 * mode changes level 1.
 */
package se.drarezo.pager.logging

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.host.PagerHost
import se.drarezo.utils.logging.BxoLog
import se.drarezo.utils.logging.ToStringBxoLogReader
import standin.LogServer
import standin.PagerServer

/** The diagnostic log (BxoLog): logcat, read back whole on SENDLOG, uploaded by LogUploadService to a SENDLOG url. */
@RunWith(RobolectricTestRunner::class)
class LogTest {
    /**
     * An entry line is a millisecond timestamp, a one-digit level, the tag up to the first colon,
     * then the message. groupValues[0] is the whole match, so the loop below unpacks it as (_,
     * level, tag, message).
     */
    private val line = Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3} (\d) ([^:]+): (.*)""")

    @Test
    fun theWholeLogGoesBackOnSendLogAndEachEntryWentToLogcat() = withApp { host, server ->
        server.send(Tag(SENDLOG, arrayOf<Tag>()))
        // SENDLOG is a signed byte (151 is stored as -105), so the mask turns it back into 151 for
        // the reply lookup. The host is pumped 50 ms between checks, and the !! fails the test
        // when no reply comes.
        val reply = server.await(SENDLOG.toInt() and 0xff) { host.pump(50) }!!
        // Tag 2 of the reply holds the log as one text; lines that do not match the entry format
        // are skipped rather than failing.
        val entries = (reply.findTag(2).data as String).split("\n").mapNotNull { line.matchEntire(it)?.groupValues }

        assertTrue(entries.any { it[2] == "FlexClient" } && entries.any { it[2] == "BleWatcher" })
        for ((_, level, tag, message) in entries) {
            // The level in the text must equal the logcat priority as an int, so each entry is
            // checked for tag, level and message together.
            assertTrue("$tag: $message", ShadowLog.getLogsForTag(tag).any { it.type == level.toInt() && it.msg == message })
        }
    }

    @Test
    fun sendLogWithAUrlUploadsTheWholeLogThereInsteadOfAnswering() = withApp { host, server ->
        LogServer().use { logServer ->
            server.send(Tag(SENDLOG, arrayOf(Tag(1, logServer.url + "/log"))))
            assertTrue(host.pumpUntil { logServer.uploads.isNotEmpty() })
            val upload = logServer.uploads[0]
            assertEquals("POST text/plain; charset=utf-8", "${upload.method} ${upload.contentType}")
            assertTrue(line.matches(upload.body.lines()[0]) && upload.body.contains(" FlexClient: "))
            assertTrue(host.pumpUntil(3000) { uploadLog().any { it.endsWith("/log, HTTP 200") } })
            // With a URL, the client must not answer SENDLOG on the pager link.
            assertTrue(server.received.none { it.tagId == SENDLOG })
        }
    }

    @Test
    fun aFailedUploadIsLogged() = withApp { host, server ->
        server.send(Tag(SENDLOG, arrayOf(Tag(1, "http://127.0.0.1:1/log"))))
        // The test relies on the connection to port 1 on loopback failing; the failure message
        // must name the URL.
        assertTrue(host.pumpUntil { uploadLog().any { it.startsWith("Log upload to http://127.0.0.1:1/log failed: ") } })
    }

    /**
     * Trace: the first level 1 entry is dropped, 1001 entries go in, then 2 more, so 1003 go in
     * and the oldest 3 fall out. That leaves "entry 4" first, the kept debug entry at 998 and the
     * null message, written as "null", at 999.
     */
    @Test
    fun theLogKeepsTheLast1000EntriesAndLevel1OnlyInDebugMode() {
        val app = RuntimeEnvironment.getApplication()
        val log = BxoLog(app, BxoLogConfiguration(app))
        log.log(1, "T", "debug detail dropped")
        for (i in 1..1001) log.log(4, "T", "entry $i")
        // The log is already built when this is set, so the setting takes effect for later entries
        // without rebuilding it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableDebugMode", true).commit() // CONFIG flag 1024
        log.log(1, "T", "debug detail kept")
        log.log(6, "T", null)

        val entries = ToStringBxoLogReader().also { log.read(it) }.results.split("\n")
        assertEquals(1000, entries.size)
        assertTrue(entries[0].endsWith(" 4 T: entry 4"))
        assertTrue(entries[998].endsWith(" 1 T: debug detail kept"))
        assertTrue(entries[999].endsWith(" 6 T: null"))
    }

    private fun uploadLog() = ShadowLog.getLogsForTag("LogUpload").map { it.msg }

    /**
     * The server is closed by use even when the test throws, and start() returns only once the
     * client is online.
     */
    private fun withApp(test: (PagerHost, PagerServer) -> Unit) = PagerServer(PagerHost.KEY).use { server ->
        val host = PagerHost(server)
        host.start()
        test(host, server)
    }

    companion object {
        private const val SENDLOG = 151.toByte()
    }
}
