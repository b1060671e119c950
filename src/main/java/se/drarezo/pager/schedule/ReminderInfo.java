/*
 * Pairs a scheduled action with the time its reminder falls due. compareTo orders reminders by
 * that time, so Collections.sort puts the earliest first.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

public class ReminderInfo implements Comparable<ReminderInfo> {

    private Date reminderTime;
    private ScheduledAction action;

    public Date getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Date reminderTime) {
        this.reminderTime = reminderTime;
    }

    public ScheduledAction getAction() {
        return action;
    }

    public void setAction(ScheduledAction action) {
        this.action = action;
    }

    @Override
    public int compareTo(ReminderInfo another) {
        // Both reminder times must be set; a null time throws NullPointerException while sorting.
        return this.getReminderTime().compareTo(another.getReminderTime());
    }
}
