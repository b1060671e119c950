/*
 * Holds one schedule action's data and works out its live status from the stored fields plus a
 * list of pending local changes. applyActionChanges sets actionStatus and isSynced, which
 * getStatus, isAssigned and isSynced read back, so those answers depend on it having been called.
 * The end time is the start plus the allotted seconds, and actions order by start.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

import se.drarezo.pager.models.MenuItemModel;

/**
 * Represents a single scheduled action, that should be displayed on the schedule view
 */
public class ScheduledAction implements Comparable<ScheduledAction> {
    /**
     * Status codes kept in actionStatus; isAssigned treats every value except STATUS_UNASSIGNED as
     * assigned, including paused and finished.
     */
    public static final int STATUS_UNASSIGNED = 0;
    public static final int STATUS_ASSIGNED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_FINISHED = 4;
    private long actionId;
    private int assignedId;
    private String category;
    private String actionName;
    private String description;
    private String targetName;
    private String targetId;
    /**
     * Length of the action in seconds; getEnd multiplies it by 1000 to get milliseconds.
     */
    private int alottedTime;
    private Date start;
    private int color;
    private String assignedName;
    private String assignedUser;
    private boolean isReminderEnabled;
    private int reminderDelay;
    private int decidedId;
    /**
     * Written only by applyActionChanges; there is no setter.
     */
    private int actionStatus;
    private Date startedTime;
    private int actionStartId;
    private MenuItemModel[] options;
    /**
     * True only after applyActionChanges received no pending changes.
     */
    private boolean isSynced;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(Date startedTime) {
        this.startedTime = startedTime;
    }

    public int getActionStartId() {
        return actionStartId;
    }

    public void setActionStartId(int actionId) {
        this.actionStartId = actionId;
    }

    public int getAlottedTime() {
        return alottedTime;
    }

    public void setAlottedTime(int alottedTime) {
        this.alottedTime = alottedTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Falls back to the user field when no display name was set, so it returns null only when both
     * are null.
     */
    public String getAssignedName() { return assignedName == null ? assignedUser : assignedName; }

    public void setAssignedName(String assignedName) { this.assignedName = assignedName; }

    public String getAssignedUser() { return this.assignedUser; }

    public void setAssignedUser(String value) { this.assignedUser = value; }

    public long getActionId() { return this.actionId; }

    public void setActionId(long id) { this.actionId = id; }

    public int getAssignedId() {
        return assignedId;
    }

    public void setAssignedId(int assignedId) { this.assignedId = assignedId; }

    public int getDecidedId() {
        return decidedId;
    }

    public void setDecidedId(int decidedId) { this.decidedId = decidedId; }

    public int getStatus() { return actionStatus; }

    public boolean isAssigned() { return getStatus() != STATUS_UNASSIGNED; }

    public boolean isSynced() { return isSynced; }

    /**
     * The 1000L makes the multiplication long, so large allotted times do not overflow int.
     * Example: a start of 09:00 with 1800 seconds gives an end of 09:30. A null start throws
     * NullPointerException.
     */
    public Date getEnd() {
        return new Date(start.getTime() + getAlottedTime() * 1000L);
    }

    public MenuItemModel[] getOptions() { return options; }

    public void setOptions(MenuItemModel[] value) { options = value; }

    public boolean isReminderEnabled() {
        return isReminderEnabled;
    }

    public void setReminderEnabled(boolean enabled) {
        this.isReminderEnabled = enabled;
    }

    public int getReminderDelay() {
        return this.reminderDelay;
    }

    public void setReminderDelay(int delay) {
        this.reminderDelay = delay;
    }

    /**
     * Orders by start time only; two actions with the same start compare as equal, and a null
     * start throws.
     */
    public int compareTo(ScheduledAction other) {
        return getStart().compareTo(other.getStart());
    }

    /**
     * With no changes the stored fields decide: the status comes from whether assignedUser is
     * non-empty and whether a start id exists, and the action counts as synced. Otherwise the
     * changes are replayed in array order and the last one that matches a case sets the status.
     */
    public void applyActionChanges(ActionChange[] actionChanges)
    {
        if (actionChanges == null || actionChanges.length == 0) {
            if (getAssignedUser() == null || getAssignedUser().length() == 0)
                actionStatus = STATUS_UNASSIGNED;
            else
                actionStatus = actionStartId != 0 ? STATUS_STARTED : STATUS_ASSIGNED;
            isSynced = true;
            return;
        }

        // Any pending change marks the action unsynced, even one whose event type falls to the
        // default branch.
        isSynced = false;

        // Example: ASSIGNED, STARTED, PAUSED in that order leaves STATUS_PAUSED, with assignedId,
        // startedTime and actionStartId taken from the first two events.
        for (ActionChange change : actionChanges) {
            switch (change.getEventType()) {
                case ActionChange.EVENTTYPE_ASSIGNED:
                    actionStatus = STATUS_ASSIGNED;
                    assignedId = change.getAssignedId();
                    break;
                // Deassigning only changes the status; assignedId keeps its last value.
                case ActionChange.EVENTTYPE_DEASSIGNED:
                    actionStatus = STATUS_UNASSIGNED;
                    break;
                case ActionChange.EVENTTYPE_STARTED:
                    actionStatus = STATUS_STARTED;
                    setStartedTime(change.getEventTime());
                    setActionStartId(change.getActionStartId());
                    break;
                case ActionChange.EVENTTYPE_PAUSED:
                    actionStatus = STATUS_PAUSED;
                    break;
                case ActionChange.EVENTTYPE_RESUMED:
                    actionStatus = STATUS_STARTED;
                    break;
                case ActionChange.EVENTTYPE_FINISHED:
                    actionStatus = STATUS_FINISHED;
                    break;
                default:
                    break;
            }
        }
    }
}
