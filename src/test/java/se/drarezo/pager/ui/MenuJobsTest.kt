/*
 * Drives the pager app under Robolectric through its drawer menu and its menu commands, and checks
 * what each choice leads to: a dialog, a fragment, a started activity or service, or a message to
 * the test server. Most tests start the app, have the server send a config whose options fill the
 * drawer, then tap a row or send a command and wait before asserting. The helpers must run in the
 * order start, menu, tap, because tap looks rows up in a drawer that menu has already filled.
 * Commands also arrive in two other ways: through onGlobalOptionSelected on the activity, or as
 * PagerService intents built by menuCommand.
 */
package se.drarezo.pager.ui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.Gravity
import android.provider.Settings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import se.drarezo.pager.client.NotificationMutingService
import se.drarezo.pager.login.LoginPromptActivity
import se.drarezo.pager.login.LogoutPromptActivity
import se.drarezo.pager.login.RoleInfo
import se.drarezo.pager.login.RoleSelectionActivity
import se.drarezo.pager.sip.CallActivity
import se.drarezo.pager.tags.SecTagActivity
import se.drarezo.pager.tags.TagDatabaseDisplayActivity
import se.drarezo.pager.ui.impl.DiallerActivity
import se.drarezo.pager.video.VideoActivity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.R
import se.drarezo.pager.beacons.WifiScannerFragment
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.client.SessionTimeoutIntentService
import se.drarezo.pager.host.AppJobTest
import se.drarezo.pager.ui.alarmview.AlarmListFragment
import se.drarezo.pager.ui.htmlview.HtmlViewFragment
import se.drarezo.pager.ui.htmlview.WebViewManager
import se.drarezo.pager.ui.optionsview.GlobalOptionFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MenuJobsTest : AppJobTest() {
    /**
     * A getter rather than a stored value, so every access looks the list up again in the current
     * pager activity.
     */
    private val drawer get() = pager.findViewById<ListView>(R.id.drawer_list)

    /**
     * Builds each row with getView and a null convertView, so rows are fresh views from the
     * adapter and don't depend on the list having been laid out.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    /** Starts the app and sends the menu; returns the drawer's titles. */
    private fun menu(vararg options: Tag): List<String> {
        server.send(config("Sunny Hill", -1, *options))
        // The drawer adds two rows of its own around the server's options, Active alarms first and
        // Exit last. Two options therefore give a count of 4, and no options give 2.
        until("menu received") { drawer.adapter.count == options.size + 2 }
        return rows(drawer).map { it.findViewById<TextView>(R.id.title).text.toString() }
    }

    private fun tap(title: String) {
        // The match is on the title TextView of freshly built rows, and the found index serves as
        // both position and id for the click.
        val i = rows(drawer).indexOfFirst { it.findViewById<TextView>(R.id.title).text == title }
        drawer.performItemClick(null, i, i.toLong())
        // Pumps after the click so the caller's asserts see what the click started.
        host.pump(100)
    }

    /** Starts the app with a server menu of one option and taps it in the drawer. */
    private fun choose(title: String, action: Tag) {
        start()
        menu(option(title, action))
        tap(title)
    }

    /**
     * Reads the WebView of the currently shown fragment; the !! calls throw if no fragment or view
     * is shown.
     */
    private fun web() = shown()!!.requireView().findViewById<WebView>(R.id.webView)

    @Test
    fun drawerListsAlarmsTheServersItemsAndExit() {
        start()
        assertEquals(listOf("Active alarms", "Rounds", "Tools", "Exit"),
            menu(option("Rounds", Tag(3, "Start at ward 3")), option("Tools", option("Web", Tag(4, "http://127.0.0.1:1/")))))
        // Checks one icon glyph per row, in the same order as the titles.
        assertEquals(listOf("\ue002", "\ue88e", "\ue5d2", "\ue879"), rows(drawer).map { it.findViewById<TextView>(R.id.icon).text.toString() })
        // The drawer opens without animation so the screenshot saved next shows it fully open.
        pager.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START, false)
        host.savePng(pager.window.decorView, File("target/drawer.png"))
        tap("Rounds")
        // A tag 3 option shows its text as the message of an alert dialog.
        assertEquals("Start at ward 3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun itemWithOptionsOpensTheOptionGrid() {
        start()
        menu(option("Tools", option("Scanner", Tag(5, "wifiscanner")), option("Web", Tag(4, "http://127.0.0.1:1/"))))
        tap("Tools")
        // An option that holds options of its own opens the option grid instead of acting, and the
        // grid fragment is tagged "menu".
        until("option grid") { shown() is GlobalOptionFragment }
        assertEquals("menu", shown()!!.tag)
        val grid = shown()!!.requireView() as RecyclerView
        host.savePng(pager.window.decorView, File("target/option-grid.png"))
        // Only texts longer than one character are kept, which drops single-glyph icon texts like
        // those in the drawer and leaves the option titles.
        assertEquals(listOf("Scanner", "Web"), host.texts(grid).filter { it.length > 1 })
        // Child 1 is the second grid entry, Web, whose tag 4 URL must load in the page fragment.
        grid.getChildAt(1).performClick()
        until("page") { shown() is HtmlViewFragment }
        assertEquals("http://127.0.0.1:1/", shadowOf(web()).lastLoadedUrl)
    }

    @Test
    fun menuCommandsResetTheInactivityTimerAndRun() {
        start()
        // With no options the drawer holds only its own two rows, so Exit is there to tap.
        menu()
        tap("Exit")
        // Exit starts the session timeout service, stops PagerService and finishes the activity.
        assertTrue(host.services.containsKey(SessionTimeoutIntentService::class.java))
        assertEquals(PagerService::class.java.name, shadowOf(host.app).nextStoppedService.component!!.className)
        assertTrue(pager.isFinishing)
    }

    @Test
    fun alarmMenuCommandGoesToTheServer() {
        start()
        host.app.startService(menuCommand("ALARM").putExtra("alarmId", "7").putExtra("alarmType", "HELP").putExtra("displayItemId", 42))
        // The intent's extras come back as tags 1 to 3 of the message with tag 129, in order;
        // displayItemId stays an Int.
        val alarm = received(129)
        assertEquals(listOf<Any>("7", "HELP", 42), listOf(alarm.findTagValue(1, null), alarm.findTagValue(2, null), alarm.findTagValue(3, null)))
    }

    @Test
    fun appOptionLaunchesTheInstalledApp() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.nurse")
        // The launcher intent is registered for the package so the shadow package manager can
        // resolve it to the Main activity.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.nurse"; name = "com.example.nurse.Main" }
        })
        // The tag 6 value is padded with spaces, and the launch still resolves, so the padding
        // doesn't stop the lookup.
        choose("Nurse app", Tag(6, " com.example.nurse "))
        val started = startedActivities().last()
        assertEquals("com.example.nurse.Main", started.component!!.className)
        // The launched app must be started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun moduleOptionShowsTheModule() {
        choose("Wifi", Tag(5, "wifiscanner"))
        until("scanner shown") { shown() is WifiScannerFragment }
        // A tag 5 option shows the module as a fragment tagged with the module's name.
        assertEquals("wifiscanner", shown()!!.tag)
    }

    @Test
    fun pageOptionShowsTheUrlWithThePagersJavascriptObjects() {
        choose("Ward page", Tag(4, "http://127.0.0.1:1/ward"))
        until("page") { shown() is HtmlViewFragment }
        val web = shadowOf(web())
        assertEquals("http://127.0.0.1:1/ward", web.lastLoadedUrl)
        // The page is given JavaScript objects named "pager" and "webView"; calls on them here
        // stand in for the page's scripts.
        val bridge = web.getJavascriptInterface("pager") as WebViewManager.PagerControl
        assertEquals("5.0.580", bridge.getVersionName())
        bridge.sendAlarm("7", "HELP")
        // sendAlarm puts the alarm type in tag 2 of a tag 129 message, and sendNotice puts its
        // text in tag 2 of a tag 144 message.
        assertEquals("HELP", received(129).findTagValue(2, null))
        bridge.sendNotice("Page opened", "ward")
        assertEquals("Page opened", received(144).findTagValue(2, null))
        // Calls the WebViewClient directly with a tel: URL to check that such links become an
        // ACTION_DIAL intent for the same number.
        web.webViewClient.shouldOverrideUrlLoading(web(), "tel:555")
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:555"), startedActivities().last().let { listOf(it.action, it.dataString) })
        (web.getJavascriptInterface("webView") as WebViewManager.WebViewControl).close()
        // Closing through the "webView" object leaves the page and returns to the alarm list.
        until("closed") { shown() is AlarmListFragment }
    }

    @Test
    fun rpcOptionCallsTheServerAndDialsTheReply() {
        start()
        // CALL_PHONE is granted before the tap because the RPC reply ends in a call.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE)
        server.rpcAnswers["NURSE_CALL"] = { listOf("DIAL 555") }
        // 145 lies outside Byte's range, so it can't be a byte literal; toByte() wraps it to -111.
        // Sub-tags 1, 2 and 4 carry 7, the method name and the JSON context.
        menu(option("Call nurse", Tag(145.toByte(), arrayOf(Tag(1, 7), Tag(2, "NURSE_CALL"), Tag(4, "{\"ward\":3}")))))
        tap("Call nurse")
        assertEquals("{\"ward\":3}", received(145).findTagValue(4, null))
        // The server's scripted reply "DIAL 555" must turn into a started activity for tel:555.
        until("call placed") { startedActivities().any { it.dataString == "tel:555" } }
    }

    @Test
    fun menuCommandsAreRoutedByTheirCommand() {
        start { putBoolean("lockKeypad", true) }
        deliver(config("Sunny Hill"))
        // With lockKeypad set, the drawer lists only Active alarms and has no Exit row.
        assertEquals(listOf("Active alarms"), rows(drawer).map { it.findViewById<TextView>(R.id.title).text.toString() })
        fun run(command: String?, intent: Intent = Intent()): Intent? {
            // A null command sends the given intent with no menuCommand extra. The helper returns
            // the newest started activity, or null if none has been started.
            pager.onGlobalOptionSelected(if (command == null) intent else intent.putExtra("menuCommand", command))
            host.pump(100)
            return startedActivities().lastOrNull()
        }
        run("INFO", Intent().putExtra("infoText", "<html><body>Visiting hours</body></html>"))
        // INFO loads its infoText as HTML data in the page, not as a URL.
        assertTrue(shadowOf(web()).lastLoadDataWithBaseURL.data.contains("Visiting hours"))
        run("ACTIVEALARMS")
        assertTrue(shown() is AlarmListFragment)
        // DIAL starts the dialler and passes the number through unchanged.
        assertEquals(listOf(DiallerActivity::class.java.name, "12"),
            run("DIAL", Intent().putExtra("number", "12"))!!.let { listOf(it.component!!.className, it.getStringExtra("number")) })
        assertEquals(LoginPromptActivity::class.java.name, run("LOGIN")!!.component!!.className)
        assertEquals(LogoutPromptActivity::class.java.name, run("LOGOUT")!!.component!!.className)
        val roles = run("ROLE", Intent().putParcelableArrayListExtra("roles", arrayListOf(RoleInfo("1", "Nurse", 2), RoleInfo("2", "Doctor", 5)))
            .putStringArrayListExtra("active", arrayListOf("2")))!!
        assertEquals(RoleSelectionActivity::class.java.name, roles.component!!.className)
        // The role picker is built from the very intent the app started, so the extras put in
        // above reach its list.
        val roleList = Robolectric.buildActivity(RoleSelectionActivity::class.java, roles).setup().get().findViewById<ListView>(R.id.rolesListView)
        val row = roleList.adapter.getView(0, null, roleList)
        // Row 0 is passed as convertView for position 1, so this checks that a reused row is
        // rebound to Doctor and its count.
        assertTrue(host.texts(roleList.adapter.getView(1, row, roleList)).containsAll(listOf("Doctor", "(5)")))
        run("startService", Intent(host.app, NotificationMutingService::class.java))
        assertTrue(host.services.containsKey(NotificationMutingService::class.java))
        run("requestpermissions", Intent().putExtra("permissions", arrayOf(Manifest.permission.CALL_PHONE)))
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(pager).lastRequestedPermission.requestedPermissions.toList())
        // With no command, the intent itself is started, here the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, run(null, Intent(Settings.ACTION_WIFI_SETTINGS))!!.action)
        run("launchapp", Intent().putExtra("launchappData", "com.example.missing"))
        // A package with no launcher both shows the not-found toast and sends a tag 144 message
        // whose tag 2 text reports the failure.
        assertEquals(pager.getString(R.string.launch_app_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals("Could not launch app", received(144).findTagValue(2, null))
    }

    @Test
    fun modulesOpenByTheirPath() {
        start()
        fun show(module: String): Intent? {
            // The showmodule path names a module, and its query string supplies the values the
            // module receives.
            pager.onGlobalOptionSelected(Intent().putExtra("menuCommand", "showmodule").putExtra("showmoduleData", module))
            host.pump(100)
            return startedActivities().lastOrNull()
        }
        show("planning")
        // "planning" shows a fragment tagged "schedule", not "planning".
        assertEquals("schedule", shown()!!.tag)
        show("beaconscanner")
        assertEquals("beaconscanner", shown()!!.tag)
        assertEquals(TagDatabaseDisplayActivity::class.java.name, show("tags")!!.component!!.className)
        assertEquals(SecTagActivity::class.java.name, show("sectagadd")!!.component!!.className)
        val sip = show("sip?scheme=sip&host=pbx&port=5060&user=12&header=Room 3&alarmId=9")!!
        // Query parameters become extras; port is read as an Int here, 5060.
        assertEquals(listOf<Any>(CallActivity::class.java.name, "pbx", 5060, "Room 3"),
            listOf(sip.component!!.className, sip.getStringExtra("host")!!, sip.getIntExtra("port", 0), sip.getStringExtra("header")!!))
        assertEquals("3", show("reminders?alarmId=3")!!.getStringExtra("alarmId"))
        assertEquals("8", show("visit?targetId=8")!!.getStringExtra("targetId"))
        val video = show("video?scheme=http&host=cam&port=8080&path=live&title=Hall&alarmId=5")!!
        // For video, port and path stay Strings, so "8080" is compared as text.
        assertEquals(listOf(VideoActivity::class.java.name, "8080", "live"),
            listOf(video.component!!.className, video.getStringExtra("port"), video.getStringExtra("path")))
        // " /planning " resolves to nothing. The logged type "/planning" shows that the spaces are
        // trimmed but the slash is kept, so no module matches.
        assertEquals(null, show(" /planning "))
        assertTrue(ShadowLog.getLogsForTag("ModuleManager").any { it.msg == "No handler for module type: /planning" })
    }

    @Test
    fun rpcRepliesShowPagesAndOpenCallsAndVideo() {
        start()
        server.rpcAnswers["INFO"] = { listOf("{\"command\":\"INFO\",\"html\":\"<html>Rounds at 10</html>\"}") }
        server.rpcAnswers["SIP"] = { listOf("{\"command\":\"SIP\",\"host\":\"pbx\",\"port\":\"5060\",\"user\":\"12\",\"header\":\"Room 3\",\"alarmId\":\"9\"}") }
        server.rpcAnswers["VIDEO"] = { listOf("{\"command\":\"VIDEO\",\"targetHeader\":\"Hall\",\"alarmId\":\"5\"," +
            "\"cameras\":[{\"name\":\"Door\",\"accessToken\":\"t1\"}],\"options\":[{\"name\":\"Help\",\"icon\":\"\",\"type\":\"Alarm\",\"action\":\"HELP\"}]}") }
        fun call(method: String): Intent? {
            var started: Intent? = null
            pager.onGlobalOptionSelected(Intent().putExtra("menuCommand", "RPC").putExtra("method", method).putExtra("serverContext", "{}"))
            // nextStartedActivity hands each intent out only once, so the first one seen is kept
            // across polls. The wait also ends when a page fragment shows, since INFO starts no
            // activity.
            host.pumpUntil(3000) { started = started ?: shadowOf(host.app).nextStartedActivity; started != null || shown() is HtmlViewFragment }
            return started
        }
        call("INFO")
        assertEquals("<html>Rounds at 10</html>", shadowOf(web()).lastLoadDataWithBaseURL.data)
        // Going home first is needed because a page still shown from INFO would end the next
        // call's wait at once with no activity.
        pager.onGoToHomeFragment()
        val sip = call("SIP")!!
        assertEquals(listOf<Any>(CallActivity::class.java.name, 5060, "9"), listOf(sip.component!!.className, sip.getIntExtra("port", 0), sip.getStringExtra("alarmId")!!))
        // A VIDEO reply opens nothing while no videoServer preference is set.
        assertEquals(null, call("VIDEO"))
        host.prefs.edit().putString("videoServer", "https://video.example").commit()
        val video = call("VIDEO")!!
        // Host and port come from the videoServer preference, with https giving "443", and the
        // title comes from the reply's targetHeader.
        assertEquals(listOf("video.example", "443", "Hall"), listOf("host", "port", "title").map { video.getStringExtra(it) })
        assertEquals(listOf("Door"), video.getStringArrayExtra("cameraNames")!!.toList())
    }

    @Test
    fun menuCommandsToTheServerByCommand() {
        start()
        host.app.startService(menuCommand("ROLE").putExtra("selectedRoles", arrayOf("1", "2")))
        // Each selected role becomes its own tag 2 in a tag 137 message, in order.
        assertEquals(listOf("1", "2"), received(137).findTags(2).map { it.data })
        host.app.startService(menuCommand("LOGIN").putExtra("user", "anna").putExtra("password", "secret"))
        // Waits for a second tag 137 message, the login following the role one; the compare uses
        // toByte() because tag ids are bytes.
        until("login sent") { server.received.count { it.tagId == 137.toByte() } == 2 }
        assertEquals(listOf("anna", "secret"), server.received.last { it.tagId == 137.toByte() }.let { listOf(it.findTagValue(1, null), it.findTagValue(3, null)) })
        host.app.startService(menuCommand("LOGOUT"))
        // Logout is seen as the newest tag 137 message having an empty tag 1.
        until("logout sent") { server.received.last { it.tagId == 137.toByte() }.findTagValue(1, null) == "" }
        host.app.startService(menuCommand("TIMETRACKING").putExtra("serverClientId", 7).putExtra("method", "TT_START").putExtra("serverContext", "{}").putExtra("callId", "c1"))
        assertEquals("TT_START", received(145).findTagValue(2, null))
        host.app.startService(menuCommand("SMSRELAY").putExtra("serverClientId", 7).putExtra("remoteTerminal", "+46700000000").putExtra("messageText", "Hi"))
        // SMSRELAY's serverClientId arrives in tag 7 of a tag 240 message.
        assertEquals(7, received(240).findTagValue(7, null))

        reconnectIn(5)
        // After reconnectIn(5), waits until the status icon is no longer at level 3.
        until("offline") { pager.findViewById<ImageView>(R.id.StatusImageView).drawable.level != 3 }
        host.app.startService(menuCommand("ALARM").putExtra("alarmId", "7").putExtra("alarmType", "HELP"))
        host.pump(500)
        // An ALARM command sent while the icon is in that state produces no tag 129 message within
        // 500 of pumping.
        assertEquals(null, server.received.firstOrNull { it.tagId == 129.toByte() })
    }

    private fun menuCommand(command: String) =
        Intent(host.app, PagerService::class.java).putExtra("command", PagerService.MENU_COMMAND).putExtra("menuCommand", command)
}
