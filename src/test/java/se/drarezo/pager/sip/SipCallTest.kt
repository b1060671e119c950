package se.drarezo.pager.sip

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.sip.SipAudioCall
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.R
import se.drarezo.pager.host.HostedTest
import se.drarezo.pager.host.alarms
import se.drarezo.pager.host.clickMenu
import se.drarezo.pager.host.option
import se.drarezo.pager.host.sendConfig
import se.drarezo.pager.host.startedActivity

/** SIP calls through CallActivity and SipHandler on a device with SIP and VoIP. */
@RunWith(RobolectricTestRunner::class)
class SipCallTest : HostedTest() {
    private val profile = "sip:100:secret@127.0.0.1:5060"

    @Before
    fun sipDevice() {
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_SIP, true)
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true)
        SipAudioCall.lastCall = null
    }

    private fun open(intent: Intent?): Activity = Robolectric.buildActivity(CallActivity::class.java, intent).setup().get()

    private fun dial(user: String) = Intent(host.app, CallActivity::class.java).putExtra("scheme", "sip")
        .putExtra("host", "127.0.0.1").putExtra("port", 5062).putExtra("user", user).putExtra("header", "Room 12")

    private fun call(user: String) = open(dial(user))

    private fun shows(screen: Activity, status: String) = assertTrue("shows $status", host.pumpUntil(5000) {
        screen.findViewById<TextView>(R.id.textViewStatus).text.toString() == status
    })

    /** The call placed after the given one. */
    private fun placed(after: SipAudioCall?): SipAudioCall {
        assertTrue(host.pumpUntil(5000) { SipAudioCall.lastCall !== after })
        return SipAudioCall.lastCall
    }

    private fun swipe(button: View) {
        val y = button.height / 2f
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to button.width.toFloat(), MotionEvent.ACTION_UP to button.width.toFloat())
            .forEach { (action, x) -> button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0)) }
    }

    private fun callNotification(): Notification? = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        .getNotification(R.string.notification_call_in_progress)

    @Test
    fun sipModuleCallConnectsNotifiesReportsAndHangsUpBySwipe() {
        val pager = host.start()
        server.sendConfig(Tag(24, profile), option("Call room", Tag(5, "sip?host=127.0.0.1&port=5062&user=200&header=Room%2012&alarmId=A7")))
        host.clickMenu(pager, "Call room")
        val screen = open(host.startedActivity())
        shows(screen, "Calling…")
        val peer = placed(null)
        assertEquals("sip:200@127.0.0.1:5062", peer.peerProfile.uriString)

        peer.peerAnswers()
        shows(screen, "Connected")
        assertEquals("Room 12", screen.findViewById<TextView>(R.id.textViewCallee).text.toString())
        assertEquals("Room 12", callNotification()!!.extras.getString(Notification.EXTRA_TEXT))

        swipe(screen.findViewById(R.id.swipeButtonDisconnect))
        assertEquals("Hanging up…", screen.findViewById<TextView>(R.id.textViewStatus).text.toString())
        shows(screen, "Call ended")
        assertNull(callNotification())
        assertTrue(host.pumpUntil { server.alarms() == listOf("CALL_STARTED A7", "CALL_ENDED A7") })
        assertTrue("closes after 3 s", host.pumpUntil { screen.isFinishing })
    }

    @Test
    fun profilePasswordMayHoldAtSignsAndColons() {
        val info = SipProfileParser().parse("sip:100:p@ss:w@127.0.0.1:5062")
        assertEquals(listOf("sip", "100", "p@ss:w", "127.0.0.1", "5062"), listOf(info.protocol, info.user, info.pass, info.host, "${info.port}"))
    }

    @Test
    fun busyCalleeLetsTheNextCallThroughAndTheNotificationReopensTheCall() {
        host.start()
        host.prefs.edit().putString("sipProfile", profile).commit()
        val screen = Robolectric.buildActivity(CallActivity::class.java, dial("200")).setup()
        val first = screen.get()
        shows(first, "Calling…")
        val busy = placed(null)
        busy.peerBusy()
        shows(first, "Busy")
        screen.pause().stop().restart().start().resume() // coming back to the screen places no new call
        host.pump(1000)
        assertSame(busy, SipAudioCall.lastCall)
        shows(first, "Busy")

        call("201")
        val next = placed(busy)
        assertEquals("sip:201@127.0.0.1:5062", next.peerProfile.uriString)
        next.peerAnswers()
        val reopened = open(shadowOf(callNotification()!!.contentIntent).savedIntent)
        shows(reopened, "Connected")
    }

    @Test
    fun missingProfileAndCallErrorsShowTheFailureUntilSwipedAwayOrLeftAndLetTheNextCallThrough() {
        host.start()
        shows(call("200"), "java.lang.Exception: No SIP profile is set")

        host.prefs.edit().putString("sipProfile", profile).commit()
        val left = call("200")
        val failed = placed(null)
        failed.peerFails(-4, "Server unreachable")
        shows(left, "Call failed: Server unreachable")
        left.onBackPressed()

        val screen = call("421")
        shows(screen, "Calling…")
        val next = placed(failed)
        assertEquals("sip:421@127.0.0.1:5062", next.peerProfile.uriString)
        next.peerFails(-3, "Request timed out")
        shows(screen, "Call failed: Request timed out")
        swipe(screen.findViewById(R.id.swipeButtonDisconnect))
        shows(screen, "Call ended")
        assertTrue(server.alarms().isEmpty())
    }
}
