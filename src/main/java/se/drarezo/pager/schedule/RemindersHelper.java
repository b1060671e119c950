/*
 * Provides static steps that the service calls in order. They build sorted reminders from actions,
 * pick the reminders already due, and find the next one still ahead.
 */
package se.drarezo.pager.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RemindersHelper {


    /**
     * Only assigned actions get a reminder, at start plus reminderDelay seconds: a start of
     * 10:00:00 with a delay of 900 gives 10:15:00. The result is sorted earliest first.
     */
    public static List<ReminderInfo> getRemindersForActions(Collection<ScheduledAction> actions) {
        List<ReminderInfo> result = new ArrayList<>();
        for (ScheduledAction action : actions) {
            // Actions with any other status get no reminder.
            if (action.getStatus() == ScheduledAction.STATUS_ASSIGNED) {
                ReminderInfo reminderInfo = new ReminderInfo();
                Calendar reminderTime = Calendar.getInstance();
                reminderTime.setTime(action.getStart());
                reminderTime.add(Calendar.SECOND, action.getReminderDelay());
                reminderInfo.setReminderTime(reminderTime.getTime());
                reminderInfo.setAction(action);
                result.add(reminderInfo);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Compares against the current time. A reminder exactly at now is left out, because before is
     * strict.
     */
    public static List<ReminderInfo> getRemindersToDisplay(List<ReminderInfo> reminders) {
        ArrayList<ReminderInfo> result = new ArrayList<>();
        Date now = new Date();
        for (ReminderInfo reminder : reminders) {
            if (reminder.getReminderTime().before(now)) {
                result.add(reminder);
            }
        }
        return result;
    }

    /**
     * Depends on the list being sorted earliest first. It returns the first reminder strictly
     * after time, or null for an empty list or when none is later. A reminder exactly at time
     * counts as neither due nor next.
     */
    public static ReminderInfo getNextReminder(List<ReminderInfo> reminders, Date time) {
        for (ReminderInfo reminder : reminders) {
            if (reminder.getReminderTime().after(time)) {
                return reminder;
            }
        }
        return null;
    }

}
