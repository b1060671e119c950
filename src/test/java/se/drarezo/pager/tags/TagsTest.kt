/*
 * Tests the app's NFC handling from a started host. This covers the server's notice of a tag
 * database version, the AT_GET_DATABASE reply that fills the database, scans through the reader
 * mode turned on after boot, TagViewer acting by tag type, and the SecTag wizard and login that
 * write and rotate a secret kept on the tag. answer() installs an RPC answer on the server that
 * records each parameter in calls and replies with fixed JSON, so tests check both what the client
 * asked and how it used the reply. NfcTag models the tag: scan() yields the Tag handed to the
 * adapter, message holds what the app wrote, and inField false makes that write fail. SecTag
 * logins start from the system's NDEF dispatch through dispatch(); the wizard and rescans go
 * through the reader.
 */
package se.drarezo.pager.tags

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Looper
import android.os.Vibrator
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNfcAdapter
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.MessageFormatter
import se.drarezo.flexudp.messages.UserMessage
import se.drarezo.pager.Pager
import se.drarezo.pager.R
import se.drarezo.pager.host.HostedTest
import se.drarezo.pager.host.analyticsLogged
import se.drarezo.pager.host.clickMenu
import se.drarezo.pager.host.option
import se.drarezo.pager.host.recordAnalytics
import se.drarezo.pager.host.sendConfig
import se.drarezo.pager.login.RoleSelectionActivity
import se.drarezo.pager.ui.impl.ScheduleVisitActivity
import se.drarezo.utils.bytesToHexString
import standin.NfcTag
import java.time.Duration

/** Tags from the app's start: action tags from the stand-in server, NFC scans of stand-in tags, SecTags. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.google.android.gms.measurement"])
class TagsTest : HostedTest() {
    private val nfc get() = shadowOf(NfcAdapter.getDefaultAdapter(host.app))
    /** Parameters of the RPC calls the client made, by method. */
    private val calls = HashMap<String, MutableList<String>>()

    private fun start(): Pager {
        // Both are set before host.start(), so the app finds NFC as it boots.
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        // Set before boot, so analyticsLogged also sees events logged from start-up on.
        host.recordAnalytics()
        val pager = host.start()
        idle(2000) // the foreground reader takes scans from 2 s after boot
        return pager
    }

    /**
     * Runs main-looper tasks while moving the looper's clock forward by ms; the 2 s scan windows
     * below are timed this way.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun answer(method: String, reply: String) {
        // The answer records the call's parameter and always replies with the one string. A later
        // answer for the same method replaces the earlier one, as the last login test does for
        // SEC_USE_TAG.
        server.rpcAnswers[method] = { param -> synchronized(calls) { calls.getOrPut(method) { ArrayList() }.add(param) }; listOf(reply) }
    }

    private fun called(method: String) = host.pumpUntil { synchronized(calls) { calls.containsKey(method) } }

    /**
     * The client logs each response it handles under RpcClient; counting those lines shows that a
     * reply was processed.
     */
    private fun replies() = ShadowLog.getLogsForTag("RpcClient").count { it.msg.contains("Handling response") }

    /** The server announces the tag database version; returns once the client has its reply. */
    private fun loadTags(version: Int, vararg tags: String, replyVersion: Int = version) {
        // Taken first, so only a reply handled after this notice ends the wait; a notice that
        // makes no call would time out here.
        val before = replies()
        answer("AT_GET_DATABASE", "{version:$replyVersion,tags:[${tags.joinToString(",")}]}")
        // Tag 149 is the notice: subtag 1 names the ActionTags database and subtag 2 its version.
        // replyVersion lets the reply claim a different version.
        server.send(Tag(149.toByte(), arrayOf(Tag(1, "ActionTags"), Tag(2, version))))
        assertTrue(host.pumpUntil { replies() > before })
    }

    private fun shownTags(): List<String> {
        // A fresh activity on each call, so the list shows the database as it is now; items are
        // read through their toString.
        val list = Robolectric.buildActivity(TagDatabaseDisplayActivity::class.java).setup().get().listView
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    private fun scan(tag: NfcTag): TagViewer {
        nfc.dispatchTagDiscovered(tag.scan())
        // The reader starts TagViewer by intent, and launchStarted builds the activity from that
        // intent.
        return host.launchStarted(TagViewer::class.java).get()
    }

    private fun <V : View> laidOut(view: V) = view.apply {
        // Measured and laid out at 480×800, so the lists create child views for getChildAt and for
        // text lookups.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Built the way the wizard writes a tag: a MIME record whose payload is the user, a tab and
     * the Base64 secret, then an application record. Base64.DEFAULT ends with a newline, which
     * secret() keeps, so comparisons use the same encoding.
     */
    private fun secTag(user: String, secret: ByteArray) = NfcTag(byteArrayOf(4, 0xD5.toByte()), NdefMessage(
        NdefRecord.createMime("application/x-pager", "$user\t${Base64.encodeToString(secret, Base64.DEFAULT)}".toByteArray()),
        NdefRecord.createApplicationRecord("se.drarezo.pager")))

    /** The system's NDEF dispatch of a tag holding a SecTag, through TagViewer to the SecTag login. */
    private fun dispatch(tag: NfcTag, takenAway: Boolean = false): SecTagLoginPromptActivity {
        // Starts ACTION_NDEF_DISCOVERED with tag, id and message extras, as the system does.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context.
        host.app.startActivity(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/x-pager")
            .putExtra(NfcAdapter.EXTRA_TAG, tag.scan()).putExtra(NfcAdapter.EXTRA_ID, tag.id)
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(tag.message)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Set after the start is recorded but before TagViewer is built, so with takenAway the app
        // finds the tag gone when it writes.
        tag.inField = !takenAway
        // TagViewer hands a SecTag on and finishes at once.
        assertTrue(host.launchStarted(TagViewer::class.java).get().isFinishing)
        return host.launchStarted(SecTagLoginPromptActivity::class.java).get()
    }

    /** Opens the SecTag wizard from the server's menu and picks a user from its list (anna, bert). */
    private fun wizard(addTagReply: String, pick: Int): SecTagActivity {
        val pager = start()
        answer("SEC_GET_USERS", "{users:[{name:'anna'},{name:'bert'}]}")
        answer("SEC_ADD_TAG", addTagReply)
        server.sendConfig(option("Program tags", Tag(5, "sectagadd")))
        host.clickMenu(pager, "Program tags")
        val wizard = host.launchStarted(SecTagActivity::class.java).get()
        val users = wizard.findViewById<RecyclerView>(R.id.userList)
        // Waits until SEC_GET_USERS has filled the list with both users; pick then indexes them in
        // reply order.
        assertTrue(host.pumpUntil { users.adapter!!.itemCount == 2 })
        laidOut(users).getChildAt(pick).performClick()
        idle(100)
        return wizard
    }

    /**
     * The Base64 secret after the tab in the first record, with its newline included.
     */
    private fun secret(tag: NfcTag) = String(tag.message!!.records[0].payload).split("\t")[1]

    @Test
    fun actionTagsNoticeLoadsTheTagDatabase() {
        start()
        // A version-2 notice makes exactly one AT_GET_DATABASE call, with an empty parameter.
        loadTags(2, PRESENCE)
        assertEquals(listOf(""), calls["AT_GET_DATABASE"])
        // The shown text joins the type's label, the action's field and S/N in hex: bytes 4 and
        // 0xC3 read as 04C3.
        assertEquals("Presence: Ward 3 S/N:04C3", text(scan(NfcTag(byteArrayOf(4, 0xC3.toByte()))), R.id.TagViewerTagIdTextView))
    }

    @Test
    fun tagsModuleListsTheTagDatabase() {
        val pager = start()
        loadTags(1, USER, CHECKIN, PRESENCE)
        server.sendConfig(option("Tags", Tag(5, "tags")))
        host.clickMenu(pager, "Tags")
        val list = laidOut(host.launchStarted(TagDatabaseDisplayActivity::class.java).get().findViewById<ListView>(android.R.id.list))
        assertEquals(listOf("User: anna S/N:04A1", "Check-in: Room 7 S/N:04B2", "Presence: Ward 3 S/N:04C3"), host.texts(list))
    }

    @Test
    fun tagInFrontOfPagerOpensTagViewerOncePerTwoSeconds() {
        start()
        assertTrue(nfc.isInReaderMode)
        val tag = NfcTag(byteArrayOf(4, 0x11))
        nfc.dispatchTagDiscovered(tag.scan())
        val intent = shadowOf(host.app).nextStartedActivity
        // The first scan starts TagViewer through the app's own action, with the tag id bytes as
        // an extra.
        assertEquals("se.drarezo.pager.ACTION_TAG_SCANNED", intent.action)
        assertEquals("0411", bytesToHexString(intent.getByteArrayExtra("tagId")!!))
        idle(1500)
        nfc.dispatchTagDiscovered(tag.scan())
        idle(1500) // 3 s after the accepted scan but 1.5 s after the last one
        nfc.dispatchTagDiscovered(tag.scan())
        // Neither later scan started anything, because each dropped scan restarts the 2 s window.
        // After scans at 0, 1500 and 3000 ms, the next one passes only at 3000 + 2100 = 5100 ms.
        assertNull(shadowOf(host.app).nextStartedActivity)
        idle(2100)
        nfc.dispatchTagDiscovered(tag.scan())
        assertEquals(TagViewer::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun userTagLogsInWithItsCredentials() {
        start()
        loadTags(1, USER)
        assertTrue(scan(NfcTag(byteArrayOf(4, 0xA1.toByte()))).isFinishing)
        // Waits for message type 137 at the server while running started services; the message
        // carries the USER tag's username and password.
        val user = UserMessage(server.await(137) { host.deliverStartedServices() }!!, MessageFormatter())
        assertEquals("anna/pw", user.user + "/" + user.password)
        // The lookaheads let both keys appear in the bundle in either order.
        assertTrue(host.analyticsLogged("""bxo_tag_scanned, Bundle\[\{(?=.*scan_method=se.drarezo.pager.ACTION_TAG_SCANNED)(?=.*action_type=USER)"""))
        assertTrue(host.analyticsLogged("login, .*via_tag=1"))
        assertTrue(shadowOf(host.app.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun tagViewerActsByTagTypeAndDropsRepeats() {
        start()
        loadTags(1, CHECKIN)
        val checkIn = NfcTag(byteArrayOf(4, 0xB2.toByte()))
        // A CHECKIN tag starts ScheduleVisitActivity with the action's targetId, and TagViewer
        // closes.
        assertTrue(scan(checkIn).isFinishing)
        val visit = shadowOf(host.app).nextStartedActivity
        assertEquals(ScheduleVisitActivity::class.java.name, visit.component!!.className)
        assertEquals("t7", visit.getStringExtra("targetId"))
        // The same tag within 2 s of TagViewer's last one (reaching it another way) is dropped.
        val again = Intent("se.drarezo.pager.ACTION_TAG_SCANNED").putExtra("tagId", checkIn.id)
        assertTrue(Robolectric.buildActivity(TagViewer::class.java, again).setup().get().isFinishing)
        assertNull(shadowOf(host.app).nextStartedActivity)
        // A tag the database does not know only shows its serial.
        idle(2100)
        val unknown = scan(NfcTag(byteArrayOf(0x7F, 0)))
        assertEquals("7F00" to false, text(unknown, R.id.TagViewerTagIdTextView) to unknown.isFinishing)
        assertTrue(host.analyticsLogged("bxo_tag_scanned, .*action_type=CHECKIN"))
    }

    @Test
    fun tagDatabaseTakesOnlyNewerVersionsAndKnownActions() {
        start()
        // DOOR is not a known action type, so only the USER entry of version 2 is kept.
        loadTags(2, USER, "{id:'0500',actionType:'DOOR',action:{}}")
        assertEquals(listOf("User: anna S/N:04A1"), shownTags())
        // Sent directly rather than through loadTags: an equal version makes no call, so no reply
        // comes and the loadTags wait would time out.
        server.send(Tag(149.toByte(), arrayOf(Tag(1, "ActionTags"), Tag(2, 2)))) // not newer: no call
        loadTags(3, PRESENCE, replyVersion = 2) // the reply is not newer than the database
        loadTags(4, "{id:'0600',actionType:'USER',action:{}}") // malformed: dropped whole
        assertEquals(3, calls["AT_GET_DATABASE"]!!.size) // the second v2 notice made no call
        assertEquals(listOf("User: anna S/N:04A1"), shownTags())
        loadTags(5, CHECKIN)
        // Version 5 replaces the whole list rather than adding to it.
        assertEquals(listOf("Check-in: Room 7 S/N:04B2"), shownTags())
    }

    @Test
    fun wizardProgramsASecTagForAUser() {
        val wizard = wizard("{}", pick = 1)
        assertEquals("bert", text(wizard, R.id.textViewUsername))
        val tag = NfcTag(byteArrayOf(4, 0x22))
        // With a user picked, a reader scan goes to the wizard, which writes the tag and calls
        // SEC_ADD_TAG.
        nfc.dispatchTagDiscovered(tag.scan())
        assertTrue(called("SEC_ADD_TAG"))
        assertTrue(host.pumpUntil { text(wizard, R.id.textViewSecTagScanMessage) == "Tag written successfully!" })
        val records = tag.message!!.records
        assertEquals("application/x-pager" to "se.drarezo.pager", records[0].toMimeType() to String(records[1].payload))
        val add = JSONObject(calls["SEC_ADD_TAG"]!![0])
        // The parameter is JSON holding the user, the serial in hex from bytes 4 and 0x22, and the
        // same Base64 secret the tag now holds.
        assertEquals(listOf("bert", "0422", secret(tag)), listOf(add["user"], add["serial"], add["secret"]))
        idle(3000)
        assertTrue(wizard.isFinishing)
    }

    @Test
    fun wizardAsksBeforeOverwritingAndReportsAServerRefusal() {
        // The server refuses SEC_ADD_TAG with an error, and the first user in the list is picked.
        val wizard = wizard("{error:1}", pick = 0)
        // The tag is already programmed for the other user, so the wizard asks before writing.
        val tag = secTag("bert", ByteArray(16))
        nfc.dispatchTagDiscovered(tag.scan())
        idle(100)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This tag is already programmed for: 'bert'. Do you want to overwrite it?",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals("Scan tag again to overwrite", text(wizard, R.id.textViewSecTagScanMessage))
        nfc.dispatchTagDiscovered(tag.scan())
        assertTrue(host.pumpUntil { text(wizard, R.id.textViewSecTagScanMessage) == "Failed to add tag" })
        // The tag keeps the new user's record even though the server refused the add.
        assertTrue(String(tag.message!!.records[0].payload).startsWith("anna\t"))
    }

    @Test
    fun secTagLoginRotatesTheSecretThenLogsInAndOffersRoles() {
        start()
        val old = ByteArray(16) { it.toByte() }
        answer("SEC_USE_TAG", "{}")
        answer("SEC_CONFIRM_TAG", "{}")
        // Two roles, only the first with a user count, r2 active, and a title for the role screen.
        answer("SEC_LOGIN", "{availableRoles:[{id:'r1',name:'Nurse',users:3},{id:'r2',name:'Night'}],activeRoles:['r2'],title:'Ward 3'}")
        val tag = secTag("anna", old)
        val prompt = dispatch(tag)
        assertTrue(host.pumpUntil { text(prompt, R.id.textViewMessage) == "Please enter password for anna" })
        // SEC_USE_TAG sends the user, the serial, the tag's old secret and a new one.
        val use = JSONObject(calls["SEC_USE_TAG"]!![0])
        assertEquals(listOf("anna", "04D5", Base64.encodeToString(old, Base64.DEFAULT)), listOf(use["user"], use["serial"], use["oldSecret"]))
        // The tag now holds the announced new secret, and SEC_CONFIRM_TAG confirms that same
        // value.
        assertEquals(use["newSecret"], secret(tag))
        assertEquals(secret(tag), JSONObject(calls["SEC_CONFIRM_TAG"]!![0])["secret"])

        prompt.findViewById<EditText>(R.id.editTextPassword).setText("pw")
        prompt.findViewById<Button>(R.id.buttonOk).performClick()
        assertTrue(host.pumpUntil { prompt.isFinishing })
        val login = JSONObject(calls["SEC_LOGIN"]!![0])
        // The login carries the new secret, as the tag holds it now.
        assertEquals(listOf("anna", "04D5", "pw", secret(tag)),
            listOf(login["user"], login["serial"], login["password"], login["secret"]))
        assertTrue(host.analyticsLogged("login, .*via_tag=1"))
        val roles = host.launchStarted(RoleSelectionActivity::class.java).get()
        assertEquals("Ward 3", roles.supportActionBar!!.title)
        // Each role shows its name, followed by its user count in parentheses where one is given.
        assertEquals(listOf("Nurse", "(3)", "Night"), host.texts(laidOut(roles.findViewById<ListView>(R.id.rolesListView))))
    }

    @Test
    fun secTagLoginRetriesALostWriteOnTheRescannedTagAndReportsRefusals() {
        start()
        answer("SEC_USE_TAG", "{}")
        answer("SEC_CONFIRM_TAG", "{}")
        answer("SEC_LOGIN", "{error:2}")
        val tag = secTag("anna", ByteArray(16))
        val prompt = dispatch(tag, takenAway = true) // before the new secret is written
        assertTrue(host.pumpUntil { text(prompt, R.id.textViewMessage) == "Tag update failed! Please scan the tag again..." })
        // A reader rescan of the same tag retries the lost write.
        nfc.dispatchTagDiscovered(tag.scan())
        assertTrue(host.pumpUntil { text(prompt, R.id.textViewMessage) == "Please enter password for anna" })
        // The retried write stores the newSecret first sent with SEC_USE_TAG.
        assertEquals(JSONObject(calls["SEC_USE_TAG"]!![0])["newSecret"], secret(tag))

        prompt.findViewById<EditText>(R.id.editTextPassword).setText("wrong")
        prompt.findViewById<Button>(R.id.buttonOk).performClick()
        assertTrue(host.pumpUntil { text(prompt, R.id.textViewMessage) == "Login failed." })
        // A failed login clears the password field.
        assertEquals("", prompt.findViewById<EditText>(R.id.editTextPassword).text.toString())

        answer("SEC_USE_TAG", "{error:1}")
        // Waits past TagViewer's 2 s repeat window so the same tag is taken again; this time
        // SEC_USE_TAG is refused.
        idle(2100)
        val again = dispatch(tag)
        assertTrue(host.pumpUntil { text(again, R.id.textViewMessage) == "Invalid tag." })
    }

    /**
     * Database entries as the reply's JSON: id is the serial in hex, actionType selects what a
     * scan does, and action holds that action's fields.
     */
    companion object {
        const val USER = "{id:'04A1',actionType:'USER',action:{username:'anna',password:'pw'}}"
        const val CHECKIN = "{id:'04B2',actionType:'CHECKIN',action:{targetId:'t7',targetHeader:'Room 7'}}"
        const val PRESENCE = "{id:'04C3',actionType:'PRESENCE',action:{fieldIdValue:'Ward 3'}}"
    }
}
