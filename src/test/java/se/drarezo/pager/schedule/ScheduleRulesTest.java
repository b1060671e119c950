/*
 * Unit tests of the schedule model, run without an Android runtime. They cover how
 * ActionSchedule.Builder groups actions into visits, gaps and overlaps, and how RemindersHelper
 * derives and filters reminders. They also check how ScheduledAction replays queued ActionChange
 * records over the server's state. Actions are built relative to the fixed instant T0, and each
 * gets its status derived once with no queued changes.
 */
package se.drarezo.pager.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The rules the schedule jobs rest on: timeline visits, gaps and overlaps; reminder due times; replayed changes. */
public class ScheduleRulesTest {
    /**
     * MIN is one minute in milliseconds; T0 is a fixed epoch instant, so timeline times are
     * reproducible.
     */
    private static final long MIN = 60000, T0 = 1600000000000L;

    private static ScheduledAction action(String target, long start, int minutes, String user, int reminderDelay) {
        ScheduledAction a = new ScheduledAction();
        a.setTargetId(target);
        a.setTargetName("Room " + target);
        a.setStart(new Date(T0 + start));
        // Alotted time is set in seconds, so 15 minutes becomes 900.
        a.setAlottedTime(minutes * 60);
        a.setAssignedUser(user);
        a.setReminderDelay(reminderDelay);
        // With null, the status comes from the server fields alone, as no change is queued.
        a.applyActionChanges(null);
        return a;
    }

    private static ActionChange change(int type, int startId) {
        ActionChange c = new ActionChange();
        c.setEventType(type);
        c.setActionStartId(startId);
        c.setEventTime(new Date(T0));
        return c;
    }

    @Test
    public void timelineJoinsCloseActionsAndMarksGapsAndOverlaps() {
        ActionSchedule.Builder b = new ActionSchedule.Builder();
        // The T1 action at 0 is added second yet heads the first row, so the builder orders
        // actions by start time, not by insertion.
        for (ScheduledAction a : Arrays.asList(
                action("T1", 20 * MIN, 15, "anna", 0),       // 10 min after 8:00-8:10: same visit
                action("T1", 0, 10, "anna", 0),
                action("T1", 36 * MIN, 5, "", 0),           // close but unassigned: own visit
                action("T2", 30 * 1000, 30, "anna", 0),      // starts within a minute of T1: overlap
                action("T3", 50 * 1000, 30, "anna", 0),
                action("T1", 52 * MIN, 5, "anna", 0),       // 11 min after 8:36-8:41: gap before it
                action("T4", 67 * MIN, 5, "anna", 0))) {    // exactly 10 min after 8:52-8:57: no gap
            b.addAction(a);
        }
        List<String> rows = new ArrayList<>();
        for (ScheduledBlock block : b.build().getVisits()) {
            // Each row is either the header, action count and collision status of a visit, or the
            // gap length in whole minutes.
            rows.add(block.isVisit() ? ((ScheduledVisit) block).getHeader() + " " + ((ScheduledVisit) block).getActions().size()
                    + " " + ((ScheduledVisit) block).getCollissionStatus() : "gap " + (block.getEnd().getTime() - block.getStart().getTime()) / MIN);
        }
        // The joined T1 visit starts 30 s before T2 and 50 s before T3, giving Head, Middle and
        // Tail. The 11-minute gap gets a row while the 10-minute one does not, so only gaps over
        // 10 minutes make a row.
        assertEquals(Arrays.asList("Room T1 2 Head", "Room T2 1 Middle", "Room T3 1 Tail", "Room T1 1 None", "gap 11",
                "Room T1 1 None", "Room T4 1 None"), rows);
    }

    @Test
    public void remindersFallDueAtStartPlusDelayForAssignedActionsOnly() {
        // An offset from T0 to the current time, so both actions start now.
        long now = System.currentTimeMillis() - T0;
        // Delays are in seconds: -600 puts late's reminder 10 minutes before its start, and +600
        // puts soon's 10 minutes after.
        ScheduledAction late = action("T1", now, 15, "anna", -600), soon = action("T2", now, 15, "anna", 600);
        // The unassigned T3 action gets no reminder, so two remain, ordered by due time with late
        // first although it was passed last.
        List<ReminderInfo> reminders = RemindersHelper.getRemindersForActions(Arrays.asList(soon, action("T3", now, 15, "", -600), late));
        assertEquals(2, reminders.size());
        assertEquals(late, reminders.get(0).getAction());
        assertEquals(T0 + now - 600000, reminders.get(0).getReminderTime().getTime());
        // Only late is already due, so only it is displayed.
        assertEquals(Arrays.asList(reminders.get(0)), RemindersHelper.getRemindersToDisplay(reminders));
        assertEquals(soon, RemindersHelper.getNextReminder(reminders, new Date()).getAction());
        // At exactly soon's due time nothing is returned, so the next reminder must fall strictly
        // after the given date.
        assertNull(RemindersHelper.getNextReminder(reminders, new Date(T0 + now + 600000)));
    }

    @Test
    public void queuedChangesReplayOverServerStateUntilSynced() {
        ScheduledAction a = action("T1", 0, 15, "", 0);
        assertEquals(ScheduledAction.STATUS_UNASSIGNED, a.getStatus());
        assertTrue(a.isSynced());
        // Replaying both changes leaves the action started, with the second change's start id, and
        // unsynced while changes are pending.
        a.applyActionChanges(new ActionChange[] {change(0, 0), change(2, 55)});
        assertEquals(ScheduledAction.STATUS_STARTED, a.getStatus());
        assertEquals(55, a.getActionStartId());
        assertFalse(a.isSynced());
        a.applyActionChanges(new ActionChange[] {change(5, 0)});
        assertEquals(ScheduledAction.STATUS_FINISHED, a.getStatus());
        // An assigned action with a server start id and no queued changes is derived as started
        // from the id alone; an empty array counts as no changes.
        ScheduledAction started = action("T1", 0, 15, "anna", 0);
        started.setActionStartId(9);
        started.applyActionChanges(new ActionChange[0]);
        assertEquals(ScheduledAction.STATUS_STARTED, started.getStatus());
    }
}
