/*
 * Plain data holder for an action reminder with its numeric id, the action's name, a target id
 * kept as a string, and the time it is due; it has only getters and setters.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

public class ActionReminder {

    private int reminderId;
    private String actionName;
    private String targetId;
    private Date dueTime;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public Date getDueTime() {
        return dueTime;
    }

    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

}
