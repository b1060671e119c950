/*
 * Holds a user, a time zone id and a from/to time range. Unset fields read as null.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

public class ScheduleContext {

    private String user;
    private String timeZoneId;
    private Date from;
    private Date to;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * The timestamp is milliseconds since the epoch, wrapped in a new Date, and getFrom returns
     * that same object.
     */
    public void setFrom(long timestamp) {
        this.from = new Date(timestamp);
    }

    public Date getFrom() {
        return from;
    }

    public void setTo(long timestamp) {
        this.to = new Date(timestamp);
    }

    public Date getTo() {
        return to;
    }
}
