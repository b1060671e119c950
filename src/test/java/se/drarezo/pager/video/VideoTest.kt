/*
 * Robolectric tests that drive VideoActivity against a local VideoServer and the pager's test
 * host. Each test starts the host and sends a config whose menu option opens the viewer, either
 * from a video URL or through a VIDEO_SHOW RPC answer. It then opens the started activity and
 * hands its TextureView a surface. Frames pushed by the server are checked as pixels of
 * TextureSurfaceShadow.shown. Alarms, RPC calls and notices are read back from the host's server.
 */
package se.drarezo.pager.video

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.widget.TextView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.NoticeMessage
import se.drarezo.flexudp.messages.RpcCallMessage
import se.drarezo.pager.R
import se.drarezo.pager.host.HostedTest
import se.drarezo.pager.host.TextureSurfaceShadow
import se.drarezo.pager.host.alarms
import se.drarezo.pager.host.clickMenu
import se.drarezo.pager.host.option
import se.drarezo.pager.host.sendConfig
import se.drarezo.pager.host.startedActivity
import standin.VideoServer
import java.io.ByteArrayOutputStream

/** The video viewer with MJPEG and MP4 streams from the stand-in video server, its camera and custom menus. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TextureSurfaceShadow::class])
class VideoTest : HostedTest() {
    private val video = VideoServer()

    @After
    fun closeVideo() = video.close()

    /**
     * Encodes a 32x24 frame of one colour as JPEG at quality 90. JPEG is lossy, so red() checks
     * with slack.
     */
    private fun jpeg(color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /**
     * Counts a pixel as red when red is above 0xf0 (240) and green and blue are below 0x10 (16),
     * so a decoded 254,3,1 still passes.
     */
    private fun red(pixel: Int) = Color.red(pixel) > 0xf0 && Color.green(pixel) < 0x10 && Color.blue(pixel) < 0x10

    /** Opens the viewer and, as the display would, hands its TextureView a surface. */
    private fun open(intent: Intent?): ActivityController<VideoActivity> {
        val controller = Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
        val view = controller.get().findViewById<TextureView>(R.id.videoTextureView)
        // Calls the listener the activity set with a 320x240 surface, as a displayed view would.
        // The !! fails if no listener was set. Pixel checks at (160,120) read its centre.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240)
        return controller
    }

    @Test
    fun videoModulePlaysTheMjpegStreamAndReportsIt() {
        val pager = host.start()
        video.mjpeg("/cam.mjpeg")
        // title=Room%2012 decodes to the header "Room 12" checked below. alarmId=A7 comes back as
        // the alarm "VIDEO A7".
        server.sendConfig(option("Camera", Tag(5, "video?scheme=http&host=127.0.0.1&port=${video.port}&path=cam.mjpeg&title=Room%2012&alarmId=A7")))
        host.clickMenu(pager, "Camera")
        val controller = open(host.startedActivity())
        val screen = controller.get()
        assertTrue(host.pumpUntil { video.viewers("/cam.mjpeg") == 1 })
        video.frame("/cam.mjpeg", jpeg(Color.RED))
        assertTrue(host.pumpUntil { server.alarms() == listOf("VIDEO A7") })
        assertTrue("red frame shown", red(TextureSurfaceShadow.shown!!.getPixel(160, 120)))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.videoTextureView).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.videoProgressBar).visibility)
        assertEquals(listOf("Room 12"), host.texts(screen.window.decorView))

        // Pausing the viewer adds VIDEO_RESET A7 after the first alarm.
        controller.pause()
        assertTrue(host.pumpUntil { server.alarms() == listOf("VIDEO A7", "VIDEO_RESET A7") })
    }

    /**
     * Finds a menu's button by label. first throws NoSuchElementException when no button has it,
     * which fails the test.
     */
    private fun button(menu: Int, screen: VideoActivity, label: String) = screen.findViewById<FloatingActionMenu>(menu).let { m ->
        (0 until m.childCount).map { m.getChildAt(it) }.filterIsInstance<FloatingActionButton>().first { it.labelText == label }
    }

    private fun text(screen: VideoActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun rpcVideoPlaysEachCameraInItsFormatAndTheMenuCallsAlarms() {
        val pager = host.start()
        // The token t/1 is served with its slash percent-encoded. Bytes 4 to 7 spell ftyp, which
        // the extractor sniff takes as MP4. ISO-8859-1 keeps each NUL and 0x18 as one byte.
        video.file("/t%2F1", "video/mp4", "\u0000\u0000\u0000\u0018ftypmp42\u0000\u0000\u0000\u0000".toByteArray(Charsets.ISO_8859_1))
        video.mjpeg("/d2")
        // Two cameras, Hall in mp4 and Door in mjpeg. Nurse only raises an alarm, while Done
        // raises one and finishes. Their action strings come back as the server context of the
        // ALARM calls.
        server.rpcAnswers["VIDEO_SHOW"] = { listOf("""{"command":"VIDEO","targetHeader":"Room 12","alarmId":"A9",
            "cameras":[{"name":"Hall","accessToken":"t/1","format":"mp4"},{"name":"Door","accessToken":"d2","format":"mjpeg"}],
            "options":[{"name":"Nurse","icon":"\ue002","type":"Alarm","action":"nurse"},
            {"name":"Done","icon":"","type":"AlarmAndFinish","action":"done"}]}""") }
        server.rpcAnswers["ALARM"] = { listOf("{}") }
        server.sendConfig(Tag(16, "http://127.0.0.1:${video.port}"),
            option("Cameras", Tag(145.toByte(), arrayOf(Tag(1, 1), Tag(2, "VIDEO_SHOW"), Tag(4, "room12")))))
        host.clickMenu(pager, "Cameras")
        // The click must first go through the RPC round trip, so the test pumps until
        // VideoActivity is the next started activity.
        assertTrue(host.pumpUntil { shadowOf(host.app).peekNextStartedActivity()?.component?.className == VideoActivity::class.java.name })
        val screen = open(host.startedActivity()).get()
        assertTrue(host.pumpUntil { server.alarms() == listOf("VIDEO A9") })
        assertEquals(listOf("Room 12", "Hall"), listOf(text(screen, R.id.videoTitleTextView), text(screen, R.id.cameraNameTextView)))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cameraSelectorMenu).visibility)
        // The camera on show is GONE in the selector, leaving only the other camera to pick.
        assertEquals(View.GONE, button(R.id.cameraSelectorMenu, screen, "Hall").visibility)

        button(R.id.cameraSelectorMenu, screen, "Door").performClick()
        assertTrue(host.pumpUntil { video.viewers("/d2") == 1 })
        video.frame("/d2", jpeg(Color.RED))
        assertTrue(host.pumpUntil { button(R.id.cameraSelectorMenu, screen, "Hall").visibility == View.VISIBLE })
        assertTrue(red(TextureSurfaceShadow.shown!!.getPixel(160, 120)))
        assertEquals("Door", text(screen, R.id.cameraNameTextView))

        val nurse = button(R.id.customMenu, screen, "Nurse")
        nurse.performClick()
        assertFalse(nurse.isEnabled)
        assertTrue(host.pumpUntil { nurse.isEnabled })
        button(R.id.customMenu, screen, "Done").performClick()
        assertTrue(host.pumpUntil { screen.isFinishing })
        // One ALARM call per option click, with the option's action as context, in click order.
        assertEquals(listOf("nurse", "done"), server.messages().filterIsInstance<RpcCallMessage>().filter { it.method == "ALARM" }.map { it.serverContext })
        assertEquals(listOf("VIDEO A9"), server.alarms())
    }

    @Test
    fun unloadableOrUnsupportedStreamsShowTheFailureAndNoticeTheServer() {
        val pager = host.start()
        val url = "video?scheme=http&host=127.0.0.1&port=${video.port}&path="
        server.sendConfig(option("Gone", Tag(5, url + "gone.mp4&alarmId=A1")), option("Avi", Tag(5, url + "cam.avi&alarmId=A2")))
        for (menu in listOf("Gone", "Avi")) {
            host.clickMenu(pager, menu)
            val screen = open(host.startedActivity()).get()
            assertTrue(host.pumpUntil { text(screen, R.id.errorMessageTextView) == "The video could not be loaded" })
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.errorMessageTextView).visibility)
            // Back is consumed (true) yet the viewer does not finish.
            assertTrue(screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
            assertFalse(screen.isFinishing)
        }
        // tagId is a byte, so and 0xff maps it to 0..255, where 144 (signed -112) matches. From
        // each detail, the text after the first line break and before " ClientId" is kept.
        val notices = { server.received.filter { (it.tagId.toInt() and 0xff) == 144 }.map { NoticeMessage(it).detail.substringAfter('\n').substringBefore(" ClientId") } }
        assertTrue(host.pumpUntil { notices() == listOf("Response code: 404", "Format not supported") })
        // cam.avi failed before any GET reached the server.
        assertEquals(listOf("GET /gone.mp4 HTTP/1.1"), video.requests.filter { it.startsWith("GET") })
        assertTrue(server.alarms().isEmpty())
    }
}
