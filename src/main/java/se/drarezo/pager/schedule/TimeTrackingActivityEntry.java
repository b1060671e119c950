package se.drarezo.pager.schedule;

/**
 * An ongoing activity, keyed "target/type/user"; the time stamp is when it began, in milliseconds.
 */
public class TimeTrackingActivityEntry {

    private String id;
    private String targetId;
    private String alarmType;
    private String user;
    private long timeStamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "TimeTrackingActivityEntry [id=" + id + ", targetId=" + targetId + ", alarmType=" + alarmType
                + ", user=" + user + ", timeStamp=" + timeStamp + "]";
    }
}
