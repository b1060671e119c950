package se.drarezo.pager.schedule;

/**
 * An action of the schedule, as PL_GET_ACTIONS lists it. Times are milliseconds since the epoch,
 * duration and reminderDelay seconds.
 */
public class ActionDto {

    private String actionName;
    private int assignedId;
    private String category;
    private int color;
    private int decidedId;
    private String description;
    private int duration;
    private int actionStartId;
    private long finishedTime;
    private long startedTime;
    private String targetId;
    private String targetName;
    private long startTime;
    private String user;
    private boolean reminderEnabled;
    private int reminderDelay;
    private ActionOptionDto[] options;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getAssignedId() {
        return assignedId;
    }

    public void setAssignedId(int assignedId) {
        this.assignedId = assignedId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDecidedId() {
        return decidedId;
    }

    public void setDecidedId(int decidedId) {
        this.decidedId = decidedId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getActionStartId() {
        return actionStartId;
    }

    public void setActionStartId(int actionStartId) {
        this.actionStartId = actionStartId;
    }

    public long getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(long finishedTime) {
        this.finishedTime = finishedTime;
    }

    public long getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(long startedTime) {
        this.startedTime = startedTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    public int getReminderDelay() {
        return reminderDelay;
    }

    public void setReminderDelay(int reminderDelay) {
        this.reminderDelay = reminderDelay;
    }

    public ActionOptionDto[] getOptions() {
        return options;
    }

    public void setOptions(ActionOptionDto[] options) {
        this.options = options;
    }
}
