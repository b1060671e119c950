/*
 * Plain data holder for one change to a reminder, as built from a row of the reminderChanges table
 * by ActionReminderChangeDatabaseTable. It carries the change's own key, the reminder id, who made
 * the change, when it happened, and an event type.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

public class ActionReminderChange {

    private long actionReminderChangeId;
    private int reminderId;
    /**
     * The only event-type value declared; the table stores eventType as a plain integer without
     * checking it.
     */
    public static final int EVENTTYPE_DISMISSED = 0;

    private String changedByUser;
    private Date eventTime;
    private int eventType;

    public long getActionReminderChangeId() {
        return actionReminderChangeId;
    }

    public void setActionReminderChangeId(long actionReminderChangeId) {
        this.actionReminderChangeId = actionReminderChangeId;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public String getChangedByUser() {
        return changedByUser;
    }

    public void setChangedByUser(String changedByUser) {
        this.changedByUser = changedByUser;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
