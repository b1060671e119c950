/*
 * Groups a target's actions into one schedule block running from the earliest action's start to
 * the end of the action that starts last. setActions sorts the list in place, and every first and
 * last lookup depends on that order. Header, assignment and assignee come from the first action;
 * the collision status is only stored here and is set by callers.
 */
package se.drarezo.pager.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Represents a visit at a target location that may contain one or more actions.
 */
public class ScheduledVisit extends ScheduledBlock {
    /**
     * Indicates if, and how the current visit collides with other visits
     */
    public enum CollissionStatus { None, Head, Tail, Middle };

    private ArrayList<ScheduledAction> actions;
    private CollissionStatus collissionStatus = CollissionStatus.None;

    public void setActions(ArrayList<ScheduledAction> newActions)
    {
        actions = newActions;
        // Sorts the caller's list itself, so the caller sees the new order too; a null list
        // throws.
        Collections.sort(actions);
    }

    public ArrayList<ScheduledAction> getActions()
    {
        return actions;
    }

    private ScheduledAction getFirstAction()
    {
        if (actions.size() > 0)
            return actions.get(0);
        else
            return null;
    }

    private ScheduledAction getLastAction()
    {
        if (actions.size() > 0)
            return actions.get(actions.size() - 1);
        else
            return null;
    }

    public Date getStart() {
        ScheduledAction first = getFirstAction();
        // An empty visit reports Date(3000, 1, 1) for both start and end, which places it late
        // when blocks are sorted.
        if (first != null)
            return first.getStart();
        else
            return new Date(3000, 1, 1);
    }

    public Date getEnd() {
        ScheduledAction last = getLastAction();
        // This is the end of the action that starts last, which can be earlier than another
        // action's end when a longer action starts before it.
        if (last != null)
            return last.getEnd();
        else
            return new Date(3000, 1, 1);
    }

    public String getHeader() {
        ScheduledAction first = getFirstAction();
        if (first != null)
            return first.getTargetName();
        else
            return "";
    }

    public boolean isAssigned() {
        ScheduledAction first = getFirstAction();
        if (first != null)
            return first.isAssigned();
        else
            return false;
    }

    public boolean isSynced() {
        // An empty visit counts as synced.
        for(ScheduledAction action : actions) {
            if (!action.isSynced())
                return false;
        }
        return true;
    }

    public String getAssignedName() {
        ScheduledAction first = getFirstAction();
        if (first != null)
            return first.getAssignedName();
        else
            return null;
    }

    public CollissionStatus getCollissionStatus() {
        return collissionStatus;
    }

    public void setCollissionStatus(CollissionStatus state) {
        collissionStatus = state;
    }

    public boolean isVisit() {
        return true;
    }
}
