package se.drarezo.pager.records

import android.content.Intent
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.RpcCallMessage
import se.drarezo.pager.R
import se.drarezo.pager.host.HostedTest
import se.drarezo.pager.host.clickMenu
import se.drarezo.pager.host.option
import se.drarezo.pager.host.sendConfig
import se.drarezo.pager.host.startedActivity
import se.drarezo.pager.schedule.ReminderGeneratorIntentService
import se.drarezo.pager.ui.impl.ScheduleVisitActivity

/** The record browser, from a visit's menu, with the record the stand-in server answers OR_GET_RECORD with. */
@RunWith(RobolectricTestRunner::class)
class RecordBrowserTest : HostedTest() {

    /**
     * Field values are spliced in raw, so callers pass already quoted JSON strings: "12","Main St"
     * becomes two values, which the browser shows as "12 Main St ", each value followed by a
     * space.
     */
    private fun record(header: String, vararg fields: Pair<String, String>) = """{"header":"$header","fields":[${
        fields.joinToString(",") { """{"header":"${it.first}","values":[${it.second}]}""" }}]}"""

    private fun shown(browser: RecordBrowserActivity) = browser.supportActionBar!!.title.toString() to
        host.texts(browser.findViewById<ListView>(R.id.listViewRecordFields))

    @Test
    fun visitMenuShowsTheRecordOfItsTarget() {
        val now = System.currentTimeMillis()
        // The single action targets T7, has the header Room 12, and lies inside a window of one
        // hour on either side of now.
        server.rpcAnswers["PL_GET_ACTIONS"] = { listOf("""{"version":1,"data":{"user":"anna","timeZoneId":"UTC",
            "from":${now - 3600000},"to":${now + 3600000},"activeParts":[],"actions":[{"actionName":"Medication",
            "assignedId":0,"category":"Care","color":255,"decidedId":1,"description":"","duration":900,"actionStartId":0,
            "finishedTime":0,"startedTime":0,"targetId":"T7","targetHeader":"Room 12","time":$now,"user":"",
            "isReminderEnabled":false,"reminderDelay":0}]}}""") }
        server.rpcAnswers["OR_GET_RECORD"] = { listOf(record("Anna Berg", "Allergy" to "\"Penicillin\"", "Address" to "\"12\",\"Main St\"")) }
        val pager = host.start()
        // Announcing schedule version 1 makes the app download it; the reminder generator starting
        // is taken as the sign that the download is done.
        server.send(Tag(149.toByte(), arrayOf(Tag(1, "Planning"), Tag(2, 1))))
        assertTrue("schedule downloaded", host.pumpUntil { host.services.containsKey(ReminderGeneratorIntentService::class.java) })
        server.sendConfig(option("Visit", Tag(5, "visit?targetId=T7")))
        host.clickMenu(pager, "Visit")
        // The visit activity is built from the intent that the menu click started, so its title
        // comes from the downloaded action.
        val visit = Robolectric.buildActivity(ScheduleVisitActivity::class.java, host.startedActivity()).setup().get()
        assertEquals("Room 12", visit.supportActionBar!!.title)

        shadowOf(visit).clickMenuItem(R.id.action_show_record_browser)
        val browser = Robolectric.buildActivity(RecordBrowserActivity::class.java, host.startedActivity()).setup().get()
        assertTrue(host.pumpUntil { shown(browser).first == "Anna Berg" })
        assertEquals(listOf("Allergy", "Penicillin ", "Address", "12 Main St "), shown(browser).second)
        // The request carries the target id as JSON in its server context.
        assertEquals("""{"recordId":"T7"}""", server.messages().filterIsInstance<RpcCallMessage>().last().serverContext)
    }

    @Test
    fun eachStartRequestsTheRecordAgainAndReplacesItsFields() {
        host.start()
        // The lambda reads the var each time it answers, so reassigning it below changes the next
        // reply. A field with no values, like Diet, shows only its header row.
        var answer = record("Anna Berg", "Allergy" to "\"Penicillin\"", "Diet" to "")
        server.rpcAnswers["OR_GET_RECORD"] = { listOf(answer) }
        // The quote in the target id checks that the server context is JSON-escaped.
        val controller = Robolectric.buildActivity(RecordBrowserActivity::class.java,
            Intent(host.app, RecordBrowserActivity::class.java).putExtra("targetId", "T\"8")).setup()
        val browser = controller.get()
        assertTrue(host.pumpUntil { shown(browser) == ("Anna Berg" to listOf("Allergy", "Penicillin ", "Diet")) })

        answer = record("Anna Berg", "Allergy" to "\"None\"")
        // Stopping and starting again resets the title to Loading..., sends a second identical
        // request, and replaces the fields rather than appending to them.
        controller.stop().start()
        assertEquals("Loading...", shown(browser).first)
        assertTrue(host.pumpUntil { shown(browser).second == listOf("Allergy", "None ") })
        assertEquals(List(2) { """{"recordId":"T\"8"}""" }, server.messages().filterIsInstance<RpcCallMessage>()
            .filter { it.method == "OR_GET_RECORD" }.map { it.serverContext })

        shadowOf(browser).clickMenuItem(android.R.id.home)
        assertTrue(browser.isFinishing)
    }
}
