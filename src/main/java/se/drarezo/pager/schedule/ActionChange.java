/*
 * Plain data holder for one row of the action change log, as built by
 * ActionChangeDatabaseTable.toActionChangeModel. It carries the change's own key, the action it
 * belongs to, the decided and assigned ids, a start id, the assigned user, the scheduled and event
 * times, and an event type from the EVENTTYPE constants.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

public class ActionChange {

    private long actionChangeId;
    private long actionId;
    /**
     * Values meant for eventType; the table stores and reads that field as a plain integer column
     * without checking its range.
     */
    public static final int EVENTTYPE_ASSIGNED = 0;
    public static final int EVENTTYPE_DEASSIGNED = 1;
    public static final int EVENTTYPE_STARTED = 2;
    public static final int EVENTTYPE_PAUSED = 3;
    public static final int EVENTTYPE_RESUMED = 4;
    public static final int EVENTTYPE_FINISHED = 5;

    private int actionStartId;
    private int assignedId;
    /**
     * Reference id decided by the originating client; the table matches on it, alone or with
     * assignedId, to find every change for one action.
     */
    private int decidedId;
    private String assignedUser;
    /**
     * The setters keep the Date references they are given without copying them, so changing a
     * passed Date later changes this object.
     */
    private Date scheduledTime;
    private Date eventTime;
    private int eventType;

    public long getActionChangeId() {
        return actionChangeId;
    }

    public void setActionChangeId(long actionChangeId) {
        this.actionChangeId = actionChangeId;
    }

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public int getAssignedId() {
        return assignedId;
    }

    public void setAssignedId(int assignedId) {
        this.assignedId = assignedId;
    }

    public int getDecidedId() {
        return decidedId;
    }

    public void setDecidedId(int decidedId) {
        this.decidedId = decidedId;
    }

    public String getAssignedUser() {
        return assignedUser;
    }

    public void setAssignedUser(String assignedUser) {
        this.assignedUser = assignedUser;
    }

    public Date getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(Date scheduledTime) {
        this.scheduledTime = scheduledTime;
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

    public int getActionStartId() {
        return actionStartId;
    }

    public void setActionStartId(int actionStartId) {
        this.actionStartId = actionStartId;
    }
}
