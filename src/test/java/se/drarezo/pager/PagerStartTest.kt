/*
 * Starts the pager app against a local PagerServer using PagerHost's key. PagerHost provisions and
 * launches the app. The test waits for PagerService to run and sync with the server and checks its
 * foreground notification. The server then sends a display-add whose top text must show in the
 * active alarm list.
 */
package se.drarezo.pager

import android.widget.ListView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.host.PagerHost
import standin.PagerServer
import java.io.File

/**
 * The app's start (README): PagerApplication, the launcher Pager and PagerService against the stand-in server;
 * the server sends an alarm and the alarm list shows it. Prints the main screen and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PagerStartTest {
    @Test
    fun startsGoesOnlineAndShowsAnAlarmFromTheServer() {
        // use closes the server when the test ends, even after a failed assert.
        PagerServer(PagerHost.KEY).use { server ->
            val host = PagerHost(server)
            host.provision()
            assertNotNull(host.app.component())
            val pager = host.launch().get()
            assertTrue("PagerService started", host.pumpUntil { host.services.containsKey(PagerService::class.java) })
            assertTrue("client online", host.pumpUntil { server.syncs > 0 })
            assertNotNull(shadowOf(host.services[PagerService::class.java]).lastForegroundNotification)

            // Tag 134 is the display-add message; tag 6, its top text, is what the list is
            // searched for.
            server.send(Tag(134.toByte(), arrayOf(Tag(1, 42), Tag(6, "Fall detected"), Tag(4, "Room 12"),
                Tag(5, "12:04"), Tag(7, "Resident needs help"), Tag(10, 100.toShort()), Tag(11, 7))))
            val list = pager.findViewById<ListView>(R.id.ActiveAlarmsList)
            // A missing list makes the wait fail instead of throwing.
            assertTrue("alarm shown", host.pumpUntil { list != null && host.texts(list).contains("Fall detected") })

            val screen = pager.window.decorView
            println("Main screen shows: " + host.texts(screen))
            host.savePng(screen, File("target/main-screen.png"))
        }
    }
}
