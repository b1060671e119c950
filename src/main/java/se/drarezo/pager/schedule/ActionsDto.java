package se.drarezo.pager.schedule;

/**
 * The PL_GET_ACTIONS reply. from and to are milliseconds since the epoch, 0 until set.
 */
public class ActionsDto {

    private int version;
    private String user;
    private String timeZone;
    private long from;
    private long to;
    private PartDto[] activeParts;
    private ActionDto[] actions;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public PartDto[] getActiveParts() {
        return activeParts;
    }

    public void setActiveParts(PartDto[] activeParts) {
        this.activeParts = activeParts;
    }

    public ActionDto[] getActions() {
        return actions;
    }

    public void setActions(ActionDto[] actions) {
        this.actions = actions;
    }
}
