/*
 * Tests the dialler keypad and the call-ended screen, reached through a server menu option whose
 * tag 2 value is the number, or by building the activities straight from intents.
 * host.startedActivity() hands out the started intents one at a time, so each test reads them in
 * the order the app started them: a call, then the call-ended screen, then a redial's dialler. The
 * server's alarms() list is polled to check that the start and end of each call are reported.
 */
package se.drarezo.pager.ui.impl

import android.Manifest.permission.CALL_PHONE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.ToneGenerator
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.Pager
import se.drarezo.pager.R
import se.drarezo.pager.host.HostedTest
import se.drarezo.pager.host.alarms
import se.drarezo.pager.host.clickMenu
import se.drarezo.pager.host.option
import se.drarezo.pager.host.sendConfig
import se.drarezo.pager.host.startedActivity

/** The dialler and the call-ended screen, from the server's menu. */
@RunWith(RobolectricTestRunner::class)
class DiallerTest : HostedTest() {

    /**
     * Clicks the views in the order given, so the digits entered follow the argument order.
     */
    private fun press(activity: Activity, vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }

    /** The permission screen the activity started answers as the user chose. */
    private fun answerPermission(activity: Activity, result: Int) {
        // Drains started intents up to the permission request, dropping any before it, then
        // returns the request as RESULT_OK with CALL_PHONE and the chosen result.
        val request = generateSequence { host.startedActivity() }.first { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(CALL_PHONE))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
    }

    /**
     * setup() takes the activity through create, start and resume so its views are ready to click.
     */
    private fun dialler(intent: Intent?) = Robolectric.buildActivity(DiallerActivity::class.java, intent).setup().get()

    private fun number(screen: Activity) = screen.findViewById<TextView>(R.id.textViewDialNumber).text.toString()

    /** Starts the app, grants CALL_PHONE if asked, and clicks the server's menu item that calls back this number. */
    private fun callback(number: String, granted: Boolean = true): Pager {
        val pager = host.start()
        if (granted) shadowOf(host.app).grantPermissions(CALL_PHONE)
        // An empty number makes the option open the dialler instead of placing a call, which the
        // first test relies on.
        server.sendConfig(option("Call $number", Tag(2, number)))
        host.clickMenu(pager, "Call $number")
        return pager
    }

    @Test
    fun diallerMenuDialsTheKeyedNumberAndReportsTheCall() {
        callback("")
        val dialler = dialler(host.startedActivity())
        // Keys 5, 5, 1, 2 give "5512", and each press plays a DTMF tone, the first being
        // TONE_DTMF_5.
        press(dialler, R.id.buttonDial5, R.id.buttonDial5, R.id.buttonDial1, R.id.buttonDial2)
        assertEquals("5512", number(dialler))
        assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones()[0].type())

        press(dialler, R.id.buttonDial)
        val call = host.startedActivity()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5512", call.dataString)
        // Dialling starts ACTION_CALL and closes the keypad.
        assertTrue(dialler.isFinishing)
        assertTrue(host.pumpUntil { server.alarms().contains("CALL_STARTED 5512") })
    }

    @Test
    fun callEndedScreenShowsTheNumberReportsTheEndAndRedials() {
        callback("5550100")
        assertEquals("tel:5550100", host.startedActivity()!!.dataString)

        // The call is over: the screen left under it comes up.
        val under = host.startedActivity()!!
        assertEquals(CallEndedActivity::class.java.name, under.component!!.className)
        val ended = Robolectric.buildActivity(CallEndedActivity::class.java, under).setup().get()
        assertEquals("5550100", number(ended))
        // The server gets CALL_STARTED and then CALL_ENDED for the number, in that order.
        assertTrue(host.pumpUntil { server.alarms() == listOf("CALL_STARTED 5550100", "CALL_ENDED 5550100") })

        press(ended, R.id.buttonDial)
        assertTrue(ended.isFinishing)
        // Redial closes the ended screen and opens the dialler prefilled with the same number.
        assertEquals("5550100", number(dialler(host.startedActivity())))
    }

    @Test
    fun keypadPrefillsOnlyForDialDeletesAndDialsTheHashEncodedOnce() {
        // Only an intent with action "DIAL" prefills; the last line of the block shows that the
        // same extra without that action leaves the number empty.
        val d = dialler(Intent("DIAL").putExtra("number", "12"))
        // Three deletes clear "12", the third one on an empty number, before * and # are keyed.
        press(d, R.id.buttonDialDelete, R.id.buttonDialDelete, R.id.buttonDialDelete, R.id.buttonDialStar, R.id.buttonDialHash)
        assertEquals("*#", number(d))
        assertEquals(listOf(ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P), ShadowToneGenerator.getPlayedTones().map { it.type() })
        assertEquals("", number(dialler(Intent().putExtra("number", "12"))))

        shadowOf(host.app).grantPermissions(CALL_PHONE)
        press(d, R.id.buttonDial)
        // In the tel: URI the # is encoded as %23 while * stays as it is, and the started service
        // gets "*#" undecoded as alarmId.
        assertEquals("tel:*%23", host.startedActivity()!!.dataString)
        assertEquals("*#", shadowOf(host.app).nextStartedService.getStringExtra("alarmId"))
        val ended = Robolectric.buildActivity(CallEndedActivity::class.java, host.startedActivity()).setup().get()
        assertEquals("*#", number(ended))
        press(ended, R.id.buttonDial)
        // The ended screen and a redial both show "*#", so the number is encoded only once along
        // the way.
        assertEquals("*#", number(dialler(host.startedActivity())))
    }

    @Test
    fun callWaitsForThePhonePermissionAndEndedScreenClosesOnBackEvenWhenLocked() {
        val pager = callback("5550100", granted = false)
        // A denied answer places no call; the null check drains every started intent looking for
        // ACTION_CALL.
        answerPermission(pager, PackageManager.PERMISSION_DENIED)
        assertNull(generateSequence { host.startedActivity() }.firstOrNull { it.action == Intent.ACTION_CALL })

        host.clickMenu(pager, "Call 5550100")
        // The grant is set before the answer so the app's own permission check agrees with the
        // granted result.
        shadowOf(host.app).grantPermissions(CALL_PHONE)
        answerPermission(pager, PackageManager.PERMISSION_GRANTED)
        assertEquals("tel:5550100", host.startedActivity()!!.dataString)

        // lockKeypad is set before the ended screen is built, and Back must still finish it.
        host.prefs.edit().putBoolean("lockKeypad", true).commit()
        val ended = Robolectric.buildActivity(CallEndedActivity::class.java, host.startedActivity()).setup().get()
        ended.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(ended.isFinishing)
    }
}
