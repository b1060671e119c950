package se.drarezo.pager.schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import se.drarezo.flexudp.base.Tag
import se.drarezo.flexudp.messages.RpcCallMessage
import se.drarezo.pager.Pager
import se.drarezo.pager.R
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.host.PagerHost
import se.drarezo.pager.ui.impl.ScheduleActivity
import se.drarezo.pager.ui.impl.ScheduleLoadingActivity
import se.drarezo.pager.ui.impl.ScheduleVisitActivity
import standin.PagerServer
import java.io.File

/** Schedule jobs from the app's start, against the stand-in server's PL_* answers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScheduleJobsTest {
    private val now = System.currentTimeMillis()
    private val min = 60000L

    private fun action(decided: Int, target: String, name: String, start: Long, user: String = "anna", reminder: Boolean = false,
                       options: String = "[]") =
        """{"actionName":"$name","assignedId":${if (user.isEmpty()) 0 else decided + 100},"category":"Care","color":255,
        "decidedId":$decided,"description":"d","duration":900,"actionStartId":0,"finishedTime":0,"startedTime":0,"targetId":"$target",
        "targetHeader":"Room $target","time":${now + start},"user":"$user","isReminderEnabled":$reminder,"reminderDelay":0,
        "options":$options}"""

    private val actions = listOf(
        action(1, "T1", "Medicin", -20 * min, reminder = true,
            options = """[{"text":"Ring","icon":"","action":"ctx-1","type":"rpc:CALL_TARGET"}]"""),
        action(2, "T1", "Dusch", -5 * min, user = ""),
        action(3, "T2", "Tillsyn", 60 * min))

    private fun reply(version: Int, actions: List<String>) = """{"version":$version,"data":{"user":"anna","timeZoneId":"Europe/Stockholm",
        "from":$now,"to":${now + 1440 * min},"activeParts":[{"id":1,"name":"Day"}],"actions":[${actions.joinToString(",")}]}}"""

    private fun calls(server: PagerServer, method: String) =
        server.messages().filterIsInstance<RpcCallMessage>().filter { it.method == method }.map { it.serverContext }

    private fun store(host: PagerHost) =
        (host.services[ScheduleSynchronizationIntentService::class.java] as ScheduleSynchronizationIntentService).scheduleStore

    /** Starts the app; the server's status text keeps the status flipper non-empty (Robolectric's flipper divides by its count). */
    private fun withApp(block: (PagerHost, PagerServer, Pager) -> Unit) = PagerServer(PagerHost.KEY).use { server ->
        val host = PagerHost(server)
        val pager = host.start()
        server.send(Tag(136.toByte(), arrayOf(Tag(1, "Day shift"), Tag(11, 1))))
        check(host.pumpUntil { pager.findViewById<android.view.ViewGroup>(R.id.StatusViewFlipper).childCount > 0 })
        block(host, server, pager)
    }

    /** The server announces schedule version 1 and answers the download with the actions. */
    private fun withSchedule(actions: () -> List<String> = { this.actions }, block: (PagerHost, PagerServer, Pager) -> Unit) =
        withApp { host, server, pager ->
            server.rpcAnswers["PL_GET_ACTIONS"] = { listOf(reply(1, actions())) }
            server.send(Tag(149.toByte(), arrayOf(Tag(1, "Planning"), Tag(2, 1))))
            check(host.pumpUntil { host.services.containsKey(ReminderGeneratorIntentService::class.java) })
            block(host, server, pager)
        }

    /** Long-presses a list row and picks a context-menu or popup-menu item by its title. */
    private fun longPressChoose(host: PagerHost, list: ListView, position: Int, title: String) {
        check(host.pumpUntil { list.childCount > position - list.firstVisiblePosition })
        list.showContextMenuForChild(list.getChildAt(position - list.firstVisiblePosition))
        val dialog: android.app.AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        val items: ListView = if (dialog?.isShowing == true) dialog.listView
            else shadowOf(host.app).latestPopupWindow.contentView.let { (it as? ListView) ?: (it as android.view.ViewGroup).getChildAt(0) as ListView }
        items.performItemClick(null, (0 until items.adapter.count).first { items.adapter.getItem(it).toString() == title }, 0)
    }

    /** Picks an option of the alarm row showing the given text on the main screen. */
    private fun alarmOption(host: PagerHost, pager: Pager, row: String, option: String) {
        val list = pager.findViewById<ListView>(R.id.ActiveAlarmsList)
        check(host.pumpUntil { (0 until list.childCount).any { row in host.texts(list.getChildAt(it)) } })
        longPressChoose(host, list, list.firstVisiblePosition + (0 until list.childCount).first { row in host.texts(list.getChildAt(it)) }, option)
    }

    /** The server shows an alarm whose option opens the given module. */
    private fun openModule(host: PagerHost, server: PagerServer, pager: Pager, module: String) {
        server.send(Tag(134.toByte(), arrayOf(Tag(1, 50), Tag(6, "Planning"), Tag(10, 10.toShort()), Tag(11, 7),
            Tag(132.toByte(), arrayOf(Tag(1, "Open"), Tag(5, module))))))
        alarmOption(host, pager, "Planning", "Open")
    }

    private fun <A : Activity> started(host: PagerHost, from: Activity, cls: Class<A>): A {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { host.pump(200) }
    }

    private fun visitOfReminder(host: PagerHost, pager: Pager): ScheduleVisitActivity {
        alarmOption(host, pager, "Room T1", "Show")
        return started(host, pager, ScheduleVisitActivity::class.java)
    }

    @Test
    fun downloadOnNotify() = withSchedule { host, server, _ ->
        assertEquals(listOf(""), calls(server, "PL_GET_ACTIONS"))
        assertEquals(listOf("Medicin", "Dusch", "Tillsyn"), store(host).actions.map { it.actionName })
        assertEquals(listOf(1, 0, 1), store(host).actions.map { it.status })
        assertEquals("anna", store(host).scheduleContext.user)
    }

    @Test
    fun pickShiftThenSkipWhenLoaded() = withApp { host, server, _ ->
        server.rpcAnswers["PL_GET_PARTS"] = { listOf("""{"parts":[{"id":7,"name":"Day"},{"id":8,"name":"Evening"}]}""") }
        server.rpcAnswers["PL_SET_PART"] = { listOf("""{"error":0}""") }
        server.rpcAnswers["PL_GET_ACTIONS"] = { listOf(reply(1, actions)) }
        val intent = Intent().setClassName(host.app, ScheduleLoadingActivity::class.java.name)
        val loading = Robolectric.buildActivity(ScheduleLoadingActivity::class.java, intent).setup().get()
        val spinner = loading.findViewById<Spinner>(R.id.spinnerParts)
        assertTrue(host.pumpUntil { spinner.adapter?.count == 2 })
        assertEquals("Evening", spinner.adapter.getItem(1))
        spinner.setSelection(1)
        loading.findViewById<View>(R.id.buttonOk).performClick()
        assertTrue(host.pumpUntil { loading.isFinishing })
        assertEquals(listOf("""{"partId":8}"""), calls(server, "PL_SET_PART"))
        assertEquals(3, store(host).actions.size)
        started(host, loading, ScheduleActivity::class.java)

        val again = Robolectric.buildActivity(ScheduleLoadingActivity::class.java, intent).setup().get()
        assertTrue(again.isFinishing)
        assertEquals(1, calls(server, "PL_GET_PARTS").size)
        started(host, again, ScheduleActivity::class.java)
    }

    @Test
    fun timelineFromModule() = withSchedule { host, server, pager ->
        openModule(host, server, pager, "planning")
        assertTrue(host.pumpUntil { pager.findViewById<ListView>(R.id.listViewVisits)?.childCount == 4 })
        val list = pager.findViewById<ListView>(R.id.listViewVisits)
        assertEquals(listOf("Room T1", "Room T1", "gap", "Room T2"), (0 until list.adapter.count).map {
            (list.adapter.getItem(it) as ScheduledBlock).let { b -> if (b is ScheduledVisit) b.header else "gap" } })
        host.savePng(pager.window.decorView, File("target/schedule.png"))

        server.rpcAnswers["PL_GET_ACTIONS"] = { listOf(reply(2, actions + action(4, "T3", "Kaffe", 120 * min))) }
        server.send(Tag(149.toByte(), arrayOf(Tag(1, "Planning"), Tag(2, 2))))
        assertTrue(host.pumpUntil { list.adapter.count == 6 })

        longPressChoose(host, list, 0, "Visa")
        val visit = started(host, pager, ScheduleVisitActivity::class.java)
        assertEquals("T1", visit.intent.getStringExtra("targetId"))
        assertEquals(now - 20 * min, visit.intent.getLongExtra("start", 0))
        assertEquals(now - 5 * min, visit.intent.getLongExtra("end", 0))
    }

    @Test
    fun acceptMarksUnsyncedAndSends() = withSchedule { host, server, pager ->
        server.rpcAnswers["PL_ASSIGN_ACTION"] = { listOf("""{"error":0,"assignedId":77}""") }
        val visit = visitOfReminder(host, pager)
        assertEquals("Room T1", visit.supportActionBar!!.title)
        val list = visit.findViewById<ListView>(R.id.listViewActions)
        assertEquals(listOf("Medicin", "Dusch"), (0 until list.adapter.count).map {
            ((list.adapter.getItem(it) as ScheduledActionScheduleListViewModel).action.actionName) })
        host.savePng(visit.window.decorView, File("target/visit.png"))

        longPressChoose(host, list, 1, "Accept")
        val dusch = store(host).actions[1]
        assertEquals(1, dusch.status)
        assertFalse(dusch.isSynced)
        assertTrue(host.pumpUntil { calls(server, "PL_ASSIGN_ACTION").isNotEmpty() })
        assertEquals(JSONObject("""{"decidedId":2,"user":"anna","time":${now - 5 * min}}""").toString(),
            JSONObject(calls(server, "PL_ASSIGN_ACTION")[0]).toString())
        assertTrue(host.pumpUntil { ScheduleDatabase.getDatabase(host.app).nextActionChangeToSend == null })
    }

    @Test
    fun remindersOfAlarmAreListedAndDismissed() = withSchedule { host, server, pager ->
        server.rpcAnswers["PL_GET_REMINDERS"] = { listOf("""{"reminders":[{"actionName":"Medicin","dueTime":$now,"reminderId":5}]}""") }
        server.rpcAnswers["PL_DISMISS_REMINDER"] = { listOf("""{"error":0}""") }
        openModule(host, server, pager, "reminders?alarmId=A9")
        val visit = started(host, pager, ScheduleVisitActivity::class.java)
        val list = visit.findViewById<ListView>(R.id.listViewReminders)
        assertTrue(host.pumpUntil { list.childCount == 1 })
        assertEquals(listOf("""{"alarmId":"A9"}"""), calls(server, "PL_GET_REMINDERS"))
        assertEquals("Medicin", host.texts(list)[1])

        longPressChoose(host, list, 0, "Ta bort")
        assertEquals(0, list.adapter.count)
        assertTrue(host.pumpUntil { calls(server, "PL_DISMISS_REMINDER").isNotEmpty() })
        assertEquals(5, JSONObject(calls(server, "PL_DISMISS_REMINDER")[0]).getInt("reminderId"))
        assertTrue(host.pumpUntil { ScheduleDatabase.getDatabase(host.app).getActionReminderChanges(1).isEmpty() })
    }

    @Test
    fun queuedChangeIsRetriedByTheMinuteAlarm() = withSchedule { host, server, pager ->
        var answer = """{"error":1}"""
        server.rpcAnswers["PL_ASSIGN_ACTION"] = { listOf(answer) }
        longPressChoose(host, visitOfReminder(host, pager).findViewById(R.id.listViewActions), 1, "Accept")
        assertTrue(host.pumpUntil { calls(server, "PL_ASSIGN_ACTION").size == 1 })
        val alarms = shadowOf(host.app.getSystemService(android.app.AlarmManager::class.java))
        fun retry() = alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.action == ScheduleSynchronizationIntentService.ACTION_SEND_CHANGES }
        assertTrue(host.pumpUntil { retry() != null })
        val retry = retry()!!
        assertTrue(retry.triggerAtTime - System.currentTimeMillis() in 50000..60000)

        answer = """{"error":0,"assignedId":77}"""
        alarms.fireAlarm(retry)
        assertTrue(host.pumpUntil { calls(server, "PL_ASSIGN_ACTION").size == 2 })
        assertTrue(host.pumpUntil { ScheduleDatabase.getDatabase(host.app).nextActionChangeToSend == null })
    }

    @Test
    fun overdueRemindersBecomeAlarmItemsAndRescheduleThemselves() =
        withSchedule({ actions + action(4, "T3", "Kaffe", System.currentTimeMillis() - now + 5000, reminder = true) }) { host, _, pager ->
            val list = pager.findViewById<ListView>(R.id.ActiveAlarmsList)
            assertTrue(host.pumpUntil { host.texts(list).containsAll(listOf("Room T1", "Care")) })
            val item = (host.services[ReminderGeneratorIntentService::class.java] as ReminderGeneratorIntentService)
                .pagerStateProvider.pagerState.displayItemArray.single()
            assertEquals(listOf(0x50000000, 48, 0xFFFF7700.toInt()), listOf(item.sendingClient, item.priority, item.backgroundColor))
            assertEquals(listOf("Show", "Ring"), item.options.map { it.text })
            assertTrue(host.pumpUntil(10000) { host.texts(list).containsAll(listOf("Room T1", "Room T3")) })
        }

    @Test
    fun logoutClearsTheSchedule() = withSchedule { host, _, _ ->
        host.app.startService(Intent(host.app, PagerService::class.java).putExtra("command", PagerService.MENU_COMMAND).putExtra("menuCommand", "LOGOUT"))
        assertTrue(host.pumpUntil { store(host).actions.isEmpty() })
        assertEquals(listOf("", "UTC"), store(host).scheduleContext.let { listOf(it.user, it.timeZoneId) })
    }

    @Test
    fun timeTrackingFillsTheOngoingPanel() = withApp { host, _, pager ->
        val panel = pager.findViewById<View>(R.id.TimeTrackingPanel)
        assertEquals(View.GONE, panel.visibility)
        fun track(type: String) = host.app.startService(Intent().setClassName(host.app, TimeTrackingIntentService::class.java.name)
            .putExtra("command", "track").putExtra("alarmId", "T1").putExtra("alarmType", type))
        track("visit")
        track("fire")
        assertTrue(host.pumpUntil { host.texts(panel) == listOf("visit, fire") })
        track("visit")
        assertTrue(host.pumpUntil { host.texts(panel) == listOf("fire") })
        track("fire")
        assertTrue(host.pumpUntil { panel.visibility == View.GONE })
        assertEquals(listOf("visit:BEGIN", "fire:BEGIN", "visit:END", "fire:END"),
            ScheduleDatabase.getDatabase(host.app).get(100).takeLast(4).map { it.alarmType })
    }

    @Test
    fun actionOptionSendsItsRpc() = withSchedule { host, server, pager ->
        alarmOption(host, pager, "Room T1", "Ring")
        assertTrue(host.pumpUntil { calls(server, "CALL_TARGET").isNotEmpty() })
        assertEquals(listOf("ctx-1"), calls(server, "CALL_TARGET"))
    }

    private fun announce(server: PagerServer, version: Int) = server.send(Tag(149.toByte(), arrayOf(Tag(1, "Planning"), Tag(2, version))))

    @Test
    fun downloadReplacesTheScheduleOnlyWithANewerWholeOne() = withSchedule { host, server, _ ->
        val replies = ArrayDeque(listOf(listOf(), listOf(reply(3, listOf(actions[0].replace("targetHeader", "header")))),
            listOf(reply(4, actions.take(1)))))
        server.rpcAnswers["PL_GET_ACTIONS"] = { replies.removeFirst() }
        fun downloaded() = ShadowLog.getLogsForTag("ScheduleSync").map { it.msg }.filter { it.startsWith("Actions downloaded OK") }
        for (version in 1..3) announce(server, version)
        assertTrue(host.pumpUntil { downloaded().size == 3 })
        assertTrue(downloaded().all { it.startsWith("Actions downloaded OK (3)") })
        assertEquals(3, calls(server, "PL_GET_ACTIONS").size)
        announce(server, 4)
        assertTrue(host.pumpUntil { store(host).actions.size == 1 })
    }

    @Test
    fun startedActionFinishesWithTheServersStartIdUntilConflictOrNextDownload() = withSchedule { host, server, pager ->
        server.rpcAnswers["PL_BEGIN_ACTION"] = { listOf("""{"error":0,"actionStartId":55}""") }
        server.rpcAnswers["PL_FINISH_ACTION"] = { listOf("""{"error":2}""") }
        val list = visitOfReminder(host, pager).findViewById<ListView>(R.id.listViewActions)
        longPressChoose(host, list, 0, "Start")
        // The Stop item takes the id from the row's model, which the list rebinds after the store rebuilds its models.
        val row = { (list.getChildAt(1 - list.firstVisiblePosition) as? ScheduledActionView)?.dataModel }
        assertTrue(host.pumpUntil { store(host).actions[0].actionStartId == 55 && list.adapter.count == 4 && row()?.actionStartId == 55 })
        // The rebound row is measured again for its new action: its height takes the started line.
        val shown = list.getChildAt(1 - list.firstVisiblePosition).also { it.measure(View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY), 0) }
        assertEquals(shown.measuredHeight, shown.height)
        longPressChoose(host, list, 1, "Stop")
        assertEquals(ScheduledAction.STATUS_FINISHED, store(host).actions[0].status)
        assertTrue(host.pumpUntil { ShadowToast.getTextOfLatestToast() == "Sync failed" })
        assertEquals(55, JSONObject(calls(server, "PL_FINISH_ACTION").single()).getInt("actionStartId"))
        assertEquals(listOf(ScheduledAction.STATUS_STARTED, false), store(host).actions[0].let { listOf(it.status, it.isSynced) })

        server.rpcAnswers["PL_GET_ACTIONS"] = { listOf(reply(2, listOf(actions[0].replace("\"actionStartId\":0", "\"actionStartId\":55")))) }
        announce(server, 2)
        assertTrue(host.pumpUntil { store(host).actions.size == 1 && store(host).actions[0].isSynced })
        assertEquals(ScheduledAction.STATUS_STARTED, store(host).actions[0].status)
    }
}
