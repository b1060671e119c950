package se.drarezo.pager.login

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.MessageFormatter
import se.drarezo.flexudp.messages.UserMessage
import se.drarezo.pager.R
import se.drarezo.pager.client.PagerBroadcaster
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.client.SessionTimeoutIntentService
import se.drarezo.pager.confirmlogin.ConfirmLoginActivity
import se.drarezo.pager.host.HostedTest
import se.drarezo.pager.host.analyticsLogged
import se.drarezo.pager.host.clickMenu
import se.drarezo.pager.host.option
import se.drarezo.pager.host.recordAnalytics
import se.drarezo.pager.host.sendConfig
import java.time.Duration

/** Login, logout and roles from the app's start: menu options and messages of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.google.android.gms.measurement"])
class LoginTest : HostedTest() {
    /**
     * LoginTest covers login, logout, role selection, login confirmation and the inactivity
     * logout. It drives them through menu options and messages from the test's pager server, and
     * checks what the client sends back as USER (137) and other tagged messages. menu() starts the
     * app, installs one OPTION item and clicks it. The launched prompt is then reached through
     * launchStarted, and its buttons are clicked. The tests then pump the host until the expected
     * message, broadcast, preference or notification appears.
     */
    private val notifications get() = shadowOf(host.app.getSystemService(NotificationManager::class.java))

    /** The USER messages the client sent, decoded. */
    private fun users() = server.received.filter { (it.tagId.toInt() and 0xff) == 137 }.map { UserMessage(it, MessageFormatter()) }

    /**
     * Waits up to the host's default 15 seconds until at least n USER messages have arrived.
     */
    private fun awaitUsers(n: Int) = assertTrue(host.pumpUntil { users().size >= n })

    /**
     * Only checks that an intent with this action was broadcast at some point since the app
     * started, not how often.
     */
    private fun broadcast(action: String) = shadowOf(host.app).broadcastIntents.any { it.action == action }

    /**
     * Starts the app, sends a CONFIG with a single OPTION whose action is a USER tag carrying the
     * given tags, and clicks that item. Returns the Pager activity.
     */
    private fun menu(text: String, vararg user: Tag) = host.start().also {
        server.sendConfig(option(text, Tag(137.toByte(), arrayOf(*user))))
        host.clickMenu(it, text)
    }

    private fun roles(): RoleSelectionActivity {
        // Nurse has 3 users and Night none. The test later finds only Night switched on, so the
        // trailing tag 4 with "r2" is what preselects it.
        menu("Roles", role("Nurse", "r1", 3), role("Night", "r2", 0), Tag(4, "r2"))
        return host.launchStarted(RoleSelectionActivity::class.java).get()
    }

    /**
     * Role layout as the screen reads it: tag 1 name, tag 2 id, tag 3 user count.
     */
    private fun role(name: String, id: String, users: Int) = Tag(140.toByte(), arrayOf(Tag(1, name), Tag(2, id), Tag(3, users)))

    /**
     * A ListView creates its row views only once it is measured and laid out, so it is given the
     * host's 480x800 size first.
     */
    private fun rows(list: ListView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Tag 1 is the token and tag 3 the pending flag; true asks for a confirmation, and false
     * withdraws the one with that token.
     */
    private fun confirmation(token: String, pending: Boolean) = server.send(Tag(152.toByte(), arrayOf(Tag(1, token), Tag(3, pending))))

    @Test
    fun loginOptionSendsTheCredentialsAndTheServerMarksTheUserLoggedIn() {
        menu("Log in", Tag(1, "anna"))
        val prompt = host.launchStarted(LoginPromptActivity::class.java).get()
        prompt.findViewById<EditText>(R.id.editTextUser).setText("anna")
        prompt.findViewById<EditText>(R.id.editTextPassword).setText("pw")
        prompt.findViewById<Button>(R.id.buttonOk).performClick()
        assertTrue(prompt.isFinishing)
        awaitUsers(1)
        // The server must see the typed name and password; the "anna" in the USER option does not
        // replace them.
        assertEquals("anna/pw", users()[0].user + "/" + users()[0].password)
        assertTrue(broadcast(PagerBroadcaster.ACTION_REQUESTING_LOGIN))
        // The CONFIG flag bit 30 is what the last check expects to turn into the isLoggedIn
        // preference.
        server.sendConfig(flags = 1 shl 30)
        assertTrue(host.pumpUntil { host.prefs.getBoolean("isLoggedIn", false) })
    }

    @Test
    fun logoutOptionSendsAnEmptyUser() {
        menu("Log out")
        val prompt = host.launchStarted(LogoutPromptActivity::class.java).get()
        prompt.findViewById<Button>(R.id.buttonLogOff).performClick()
        awaitUsers(1)
        // "/" means both user and password are empty, which is how logout is sent.
        assertEquals("/", users()[0].user + "/" + users()[0].password)
        assertTrue(broadcast(PagerBroadcaster.ACTION_REQUESTING_LOGOUT))
    }

    @Test
    fun roleOptionSendsTheSelectedRoles() {
        val activity = roles()
        val rows = rows(activity.findViewById(R.id.rolesListView))
        // The count is shown only for Nurse; Night's count of 0 gives no text, and blank texts are
        // dropped by texts().
        assertEquals(listOf(listOf("Nurse", "(3)"), listOf("Night")), rows.map { host.texts(it) })
        assertEquals(listOf(false, true), rows.map { ((it as ViewGroup).getChildAt(2) as Switch).isChecked })
        (rows[0] as ViewGroup).getChildAt(0).performClick()
        // Clicking the first child of the Nurse row turned it on. Both ids then go out in list
        // order, even though only Nurse was changed.
        activity.findViewById<Button>(R.id.buttonOk).performClick()
        awaitUsers(1)
        assertEquals(listOf("r1", "r2"), users()[0].tags.allTags.map { it.data })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun roleSelectionNeedsARoleAndCancelSendsNothing() {
        val activity = roles()
        (rows(activity.findViewById(R.id.rolesListView))[1] as ViewGroup).getChildAt(0).performClick()
        // Night was the only selected role and is now off, so OK must refuse with a toast and keep
        // the screen open.
        activity.findViewById<Button>(R.id.buttonOk).performClick()
        assertEquals("Please select at least one role", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.buttonCancel).performClick()
        assertTrue(activity.isFinishing)
        // Gives any USER message from Cancel time to reach the server before checking that none
        // came.
        host.pump(500)
        assertEquals(emptyList<UserMessage>(), users())
    }

    @Test
    fun loginConfirmationIsAskedAndAnswered() {
        host.start()
        confirmation("t-1", true)
        val screen = host.launchStarted(ConfirmLoginActivity::class.java).get()
        assertEquals("t-1", screen.intent.getStringExtra("token"))
        assertEquals(host.app.getString(R.string.confirm_login_title),
            shadowOf(notifications.getNotification(R.string.confirm_login_title)).contentTitle)
        screen.findViewById<Button>(R.id.yesButton).performClick()
        assertTrue(screen.isFinishing)
        // The answer goes back as tag 152 with the token and true in order.
        val answer = server.await(152)!!
        assertEquals(listOf("t-1", true), answer.allTags.map { it.data })
    }

    @Test
    fun cancelledConfirmationClosesTheScreenAndOnlyForItsToken() {
        host.start()
        confirmation("t-1", true)
        val screen = host.launchStarted(ConfirmLoginActivity::class.java).get()
        confirmation("t-0", false) // a stale token clears the notice but leaves the screen
        assertTrue(host.pumpUntil { notifications.getNotification(R.string.confirm_login_title) == null })
        // Extra time so that a wrong close of the screen would show before the check.
        host.pump(300)
        assertFalse(screen.isFinishing)
        confirmation("t-1", false)
        assertTrue(host.pumpUntil { screen.isFinishing })
        // A withdrawn confirmation closes the screen, and the client must not answer it.
        assertNull(server.received.firstOrNull { (it.tagId.toInt() and 0xff) == 152 })
    }

    @Test
    fun inactiveUserIsLoggedOutWhenTheTimerRunsOut() {
        host.recordAnalytics()
        host.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // timer resets are taken from 5 s after boot
        // Tag 17 set to 20 is read by this test as the inactivity timeout: 19 seconds later
        // nothing is sent, and the 20th second brings the logout.
        server.sendConfig(Tag(17, 20), flags = 1 shl 30)
        // The logout is scheduled as an alarm for SessionTimeoutIntentService; the test waits
        // until that alarm exists before moving the clock.
        assertTrue(host.pumpUntil { shadowOf(host.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.any {
            shadowOf(it.operation).savedIntent.action == SessionTimeoutIntentService.ACTION_PERFORM_LOGOUT } })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19))
        // Real time for a logout, if one were wrongly due, to reach the server.
        host.pump(500)
        assertEquals(emptyList<UserMessage>(), users())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        awaitUsers(1)
        assertEquals("/", users()[0].user + "/" + users()[0].password)
        // The client also sends a 144 message whose second tag carries the logout notice.
        val notice = server.await(144) { host.pump(20) }!!
        assertEquals("User was logged out due to inactivity.", notice.allTags[1].data)
        // The pattern is matched as a regular expression, so ".*" allows any fields between
        // "logout, " and automatic=1.
        assertTrue(host.analyticsLogged("logout, .*automatic=1"))
    }

    @Test
    fun loginRequestClearsWebSessionCookies() {
        host.start()
        val cookies = CookieManager.getInstance()
        cookies.setCookie("http://127.0.0.1/", "session=1")
        cookies.setCookie("http://127.0.0.1/", "kept=1; Expires=Wed, 01 Jan 2070 00:00:00 GMT")
        // Sends the LOGIN menu command to PagerService directly, without going through the menu or
        // the prompt.
        host.app.startService(Intent(host.app, PagerService::class.java)
            .putExtra("command", PagerService.MENU_COMMAND).putExtra("menuCommand", "LOGIN").putExtra("user", "anna").putExtra("password", "pw"))
        // The session cookie has no expiry and must go; the one with an Expires attribute must
        // stay, so only "kept=1" remains.
        assertTrue(host.pumpUntil { cookies.getCookie("http://127.0.0.1/") == "kept=1" })
    }
}
