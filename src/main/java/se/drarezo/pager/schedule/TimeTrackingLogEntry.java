package se.drarezo.pager.schedule;

/**
 * A row of the local activity log: an alarm type with ":BEGIN" or ":END", stamped in milliseconds.
 */
public class TimeTrackingLogEntry {

    private long id;
    private String targetId;
    private String alarmType;
    private String user;
    private String description;
    private long timeStamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void makeTimeStamp() {
        timeStamp = System.currentTimeMillis();
    }
}
