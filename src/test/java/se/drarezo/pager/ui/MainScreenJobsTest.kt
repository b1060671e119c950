/*
 * Tests the main pager screen built by AppJobTest's start() against a server. It covers the alarm
 * list's order and colours, alarm options on long press, the status icon, status texts and title,
 * and the battery meter in fullscreen. It also covers keypad lock with its escape dialog, keyguard
 * and SIM-PIN handling, start on boot, state kept across a service restart, the profile answered
 * to a management app, and inhibition of lower alarms set through the debug page's script bridge.
 * debugPage() long-presses the status icon to bring the HTML page to the front, backs() sends
 * timed back presses, and escape() types a code into the dialog they open.
 */
package se.drarezo.pager.ui

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.EditText
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.ui.impl.DiallerActivity
import se.drarezo.pager.ui.impl.SimUnlockWaitActivity
import java.time.Duration
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.R
import se.drarezo.pager.host.AppJobTest
import se.drarezo.pager.ui.alarmview.AlarmListFragment
import se.drarezo.pager.ui.htmlview.HtmlViewFragment
import se.drarezo.pager.ui.htmlview.WebViewManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenJobsTest : AppJobTest() {
    private val list get() = pager.findViewById<ListView>(R.id.ActiveAlarmsList)

    @Test
    fun alarmListShowsTheServersAlarmsByPriorityInOpaqueColours() {
        start { putInt("textSize", 20) }
        // Colours come without alpha: tag 2 is the row background and tag 3 the text colour; tag
        // 15 is the icon text.
        server.send(alarm(1, "Door open", 10, Tag(2, 0x000000AA), Tag(3, 0x00FFFF00), Tag(15, "\ue002")))
        server.send(alarm(2, "Fall detected", 100, Tag(2, 0x00FF0000)))
        until("both alarms listed") { host.texts(list).containsAll(listOf("Door open", "Fall detected")) }

        // Filtering drops one-character texts such as the icon, and priority 100 sorts above 10.
        assertEquals(listOf("Fall detected", "Door open"), host.texts(list).filter { it.length > 1 })
        val row = list.getChildAt(1)
        // Background 0x000000AA is shown as 0xF00000AA and text 0x00FFFF00 as 0xFFFFFF00, so the
        // app fills in alpha F0 and FF.
        assertEquals(0xF00000AA.toInt(), (row.background as ColorDrawable).color)
        val top = row.findViewById<TextView>(R.id.textViewTop)
        assertEquals(0xFFFFFF00.toInt(), top.currentTextColor)
        // The textSize preference of 20 is taken as dp and converted with the screen's density.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, pager.resources.displayMetrics), top.textSize)
        val icon = row.findViewById<TextView>(R.id.textViewIcon)
        assertEquals("\ue002", icon.text.toString())
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.textViewIcon).visibility)
        host.savePng(pager.window.decorView, File("target/alarm-list.png"))
    }

    @Test
    fun longPressOnAnAlarmOpensItsOptionsAndRunsTheChosenOne() {
        start()
        // CALL_PHONE is granted so the option's phone call can be started.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE)
        server.send(alarm(42, "Fall detected", 100, option("Call nurse", Tag(2, "555"))))
        until("alarm listed") { host.texts(list).contains("Fall detected") }

        val items = alarmOptions("Fall detected")
        val item = items.adapter.getItem(0) as MenuItem
        assertEquals("Call nurse", item.title.toString())
        // The option's menu item carries the id of the alarm it belongs to.
        assertEquals(42, item.intent.getIntExtra("displayItemId", 0))
        items.performItemClick(null, 0, 0)
        until("call placed") { startedActivities().any { it.dataString == "tel:555" } }
        val sent = received(129)
        // Message 129 reports the call, with tag 1 the number and tag 2 CALL_STARTED.
        assertEquals(listOf("555", "CALL_STARTED"), listOf(sent.findTagValue(1, null), sent.findTagValue(2, null)))
    }

    @Test
    fun statusIconFollowsTheLinkAndItsLongPressShowsTheDebugPage() {
        start()
        // Level 3 is expected once start() has the link up.
        assertEquals(3, pager.findViewById<ImageView>(R.id.StatusImageView).drawable.level)
        debugPage()
        host.pump(200)
        val web = shown()!!.requireView().findViewById<android.webkit.WebView>(R.id.webView)
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        // The debug page's HTML is read from the last loadDataWithBaseURL and must show the app
        // version and the server's host and port.
        assertTrue(html, html.contains("V5.0.580") && html.contains("Server:127.0.0.1:${server.port}"))
    }

    @Test
    fun statusTextsOfTheServerFlipInTheStatusBar() {
        start()
        server.send(Tag(136.toByte(), arrayOf(Tag(1, "Night shift"), Tag(11, 7))))
        server.send(Tag(136.toByte(), arrayOf(Tag(1, "Ward 3"), Tag(11, 8))))
        val flipper = pager.findViewById<ViewFlipper>(R.id.StatusViewFlipper)
        until("two status texts") { flipper.childCount == 2 }
        // Each tag-136 message becomes one flipper child in arrival order, and two children make
        // it flip.
        assertEquals(listOf("Night shift", "Ward 3"), (0 until 2).map { (flipper.getChildAt(it) as TextView).text.toString() })
        assertTrue(flipper.isFlipping)
        host.savePng(pager.window.decorView, File("target/status-texts.png"))
    }

    @Test
    fun siteTextOfTheServerIsTheTitle() {
        start()
        assertEquals("BXO Pager", pager.supportActionBar!!.title)
        server.send(config("Sunny Hill"))
        until("site title") { pager.supportActionBar!!.title == "Sunny Hill" }
    }

    @Test
    fun newAlarmBringsTheListToFrontUnlessALowerOneIsInhibited() {
        start()
        debugPage()
        // With the debug page in front, an alarm of priority 50 leaves the page there, while 100
        // brings the list forward; the inhibit test below shows 60 passing as equal.
        deliver(alarm(1, "Door open", 50))
        assertTrue(shown() is HtmlViewFragment)
        server.send(alarm(2, "Fall detected", 100))
        until("alarm list in front") { shown() is AlarmListFragment }
    }

    @Test
    fun batteryMeterShowsTheLevelOnlyInFullscreen() {
        start { putBoolean("fullscreen", true) }
        // Sticky, so the battery receiver gets it whenever it registers: level 45 of scale 50 is
        // 90 %, which becomes drawable level 90.
        host.app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
        val battery = pager.findViewById<ImageView>(R.id.BatteryImageView)
        until("battery level") { battery.drawable.level == 90 }
        assertEquals(View.VISIBLE, battery.visibility)
        assertTrue(pager.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        host.savePng(pager.window.decorView, File("target/fullscreen.png"))

        // A config whose second value is 0 switches fullscreen off, hiding the meter and clearing
        // the window flag.
        server.send(config("Sunny Hill", 0))
        until("fullscreen off") { battery.visibility == View.GONE }
        assertEquals(0, pager.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Test
    fun lockedKeypadKeepsBackAndFiveQuickBacksOpenTheEscapeDialog() {
        start { putBoolean("lockKeypad", true) }
        // Five presses 100 ms apart: the locked keypad keeps the screen open and opens the escape
        // dialog.
        backs(5, 100)
        assertFalse(pager.isFinishing)
        escape("bxo/sys")
        // A valid code starts the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, startedActivities().single().action)

        pager.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL))
        assertEquals(DiallerActivity::class.java.name, startedActivities().single().component!!.className)
    }

    @Test
    fun lockScreenIsDismissedOnResumeWhenSet() {
        val keyguard = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java))
        keyguard.setKeyguardLocked(true)
        // Locked before start, so the lock is seen on resume; debug mode is on as well, and the
        // check reads the KeyguardDisabler log.
        start { putBoolean("disableKeyGuard", true).putBoolean("enableDebugMode", true) }
        // Unlocking the shadow keyguard completes the dismiss request, which logs the success
        // line.
        keyguard.setKeyguardLocked(false)
        assertTrue(ShadowLog.getLogsForTag("KeyguardDisabler").any { it.msg == "Keyguard dismissed successfully." })
    }

    @Test
    fun simPinScreenWaitsUntilTheSimIsUnlocked() {
        val telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
        telephony.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED)
        start()
        // A required PIN makes start-up open the wait screen.
        val intent = startedActivities().single { it.component?.className == SimUnlockWaitActivity::class.java.name }
        val wait = Robolectric.buildActivity(SimUnlockWaitActivity::class.java, intent).setup()
        assertEquals(listOf(pager.getString(R.string.sim_pin_required)), host.texts(wait.get().window.decorView))
        assertFalse(wait.get().isFinishing)
        host.savePng(wait.get().window.decorView, File("target/sim-pin.png"))
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        // The wait screen checks the SIM again on resume and finishes once it is ready.
        wait.pause().resume()
        assertTrue(wait.get().isFinishing)
    }

    @Test
    fun bootStartsThePagerServiceWhenAutostartIsSet() {
        // provision() prepares the app without starting the screen, so only a boot broadcast can
        // start the service.
        provision()
        host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        host.pump(200)
        assertTrue(host.services.isEmpty())
        host.prefs.edit().putBoolean("autostart", true).commit()
        host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // With autostart set, the service starts and syncs with the server.
        until("service online") { host.services.containsKey(PagerService::class.java) && server.syncs > 0 }
        until("command logged") { ShadowLog.getLogsForTag("PagerService").any { it.msg == "Unknown command" } }
    }

    @Test
    fun siteTextAndMenuSurviveAServiceRestart() {
        start { putString("pagerStateSiteName", "Old Hill") }
        until("stored site text") { pager.supportActionBar!!.title == "Old Hill" }
        deliver(config("Sunny Hill", -1, option("Rounds", Tag(3, "Start at ward 3"))))
        // onDestroy is called directly, and it stores the site text and menu from the config into
        // the preferences.
        host.services[PagerService::class.java]!!.onDestroy()
        assertEquals("Sunny Hill", host.prefs.getString("pagerStateSiteName", null))
        assertTrue(host.prefs.getString("pagerStateMenuItems", "")!!.contains("Rounds"))
    }

    @Test
    fun managementAppGetsTheSingleAppModeProfile() {
        provision { putBoolean("lockKeypad", true) }
        val action = "se.drarezo.pager.client.ACTION_RETRIEVE_PROFILE"
        val service = host.app.packageManager.resolveService(Intent(action).setPackage(host.app.packageName), 0)!!.serviceInfo
        var singleAppMode: Boolean? = null
        // Replies arrive as Messages on the main looper; the callback returns true to mark them
        // handled.
        val replyTo = Messenger(Handler(Looper.getMainLooper()) { singleAppMode = it.data.getBoolean("singleAppMode"); true })
        host.app.startService(Intent(action).setClassName(service.packageName, service.name).putExtra("EXTRA_RESULT_RECEIVER", replyTo))
        // lockKeypad true yields singleAppMode true in the profile.
        until("profile reply") { singleAppMode == true }
    }

    @Test
    fun inhibitHoldsBackOnlyLowerPrioritiesAndOnlyForItsTime() {
        start()
        debugPage()
        deliver(alarm(2, "Call", 60))
        until("equal priority passes") { shown() is AlarmListFragment }

        debugPage()
        val web = shown()!!.requireView().findViewById<android.webkit.WebView>(R.id.webView)
        (shadowOf(web).getJavascriptInterface("pager") as WebViewManager.PagerControl).setPrecedence(99, 1)
        // setPrecedence(99, 1) holds back alarms below 99 for a window that has ended after 1000
        // ms. This 70 stays behind the page, and after pump(1000) a second 70 comes through.
        deliver(alarm(3, "Fall", 70))
        assertTrue(shown() is HtmlViewFragment)
        host.pump(1000)
        deliver(alarm(4, "Fall again", 70))
        until("window over") { shown() is AlarmListFragment }
    }

    @Test
    fun escapeCodesNeedALockedKeypadAndFiveQuickBacks() {
        start()
        repeat(5) { pager.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        host.prefs.edit().putBoolean("lockKeypad", true).commit()
        // Once the keypad is locked, the search key is consumed.
        assertTrue(pager.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)))
        // Presses 600 ms apart are too slow to open the dialog.
        backs(5, 600)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        backs(5, 100)
        escape("wrong")
        assertEquals(emptyList<Intent>(), startedActivities())
        backs(5, 100)
        escape("BXO/KILL")
        val uninstall = startedActivities().single()
        // Another code starts uninstalling the app's own package.
        assertEquals(listOf(Intent.ACTION_DELETE, "package:se.drarezo.pager"), listOf(uninstall.action, uninstall.dataString))
        backs(5, 100)
        escape("bxo/exit")
        // The exit code stops PagerService and finishes the screen.
        assertEquals(PagerService::class.java.name, shadowOf(host.app).nextStoppedService.component!!.className)
        assertTrue(pager.isFinishing)
    }

    private fun debugPage() {
        pager.findViewById<ImageView>(R.id.StatusImageView).performLongClick()
        until("debug page") { shown() is HtmlViewFragment }
    }

    private fun backs(count: Int, gapMs: Long) {
        // Times are set explicitly, starting one gap after now, so the app sees the gaps. backs(5,
        // 100) spans 400 ms from first to last press and backs(5, 600) spans 2400 ms, with down
        // and up sharing a time.
        var t = SystemClock.uptimeMillis()
        repeat(count) {
            t += gapMs
            pager.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
            pager.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        }
    }

    private fun escape(code: String) {
        // The dialog's custom view is the code field; pump(50) lets the chosen action run.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.pump(50)
    }
}
