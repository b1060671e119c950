/*
 * Builds a timeline of visits and gaps from scheduled actions. Builder collects actions grouped by
 * target id. build() sorts each target's actions and splits them into visits, where each action is
 * within 10 minutes of the previous one and has the same assigned state. It then sorts all visits,
 * marks visits that start within a minute of the one before as colliding, and puts gaps between
 * blocks more than 10 minutes apart. checkColissions casts every block to ScheduledVisit, so it
 * must run before insertGaps adds ScheduledGap objects.
 */
package se.drarezo.pager.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActionSchedule {

    /**
     * Used in milliseconds (600000 ms) both for splitting actions into visits and for deciding
     * where gaps go.
     */
    private static long visitThresholdMs = 10 * 60 * 1000; //10 minuter mellan besök
    /**
     * Two visits whose starts are less than 60000 ms apart count as colliding.
     */
    private static long colissionThresholdMs = 60 * 1000; //Start/stop inom 1 minut

    public List<ScheduledBlock> getVisits() {
        return visits;
    }

    /**
     * Filled only by Builder.build(): the sorted visits, with gap blocks between the ones that are
     * far apart.
     */
    private List<ScheduledBlock> visits = new ArrayList<ScheduledBlock>();

    /**
     * Builder.build() creates instances through this constructor.
     */
    protected ActionSchedule() {
    }

    public static class Builder {
        /**
         * Actions are keyed by getTargetId(), so each list holds one target's actions. A null id
         * is a valid HashMap key, so such actions group together.
         */
        private HashMap<String, List<ScheduledAction>> actionsByObject = new HashMap<String, List<ScheduledAction>>();

        /**
         * Actions may be added in any order, because each target's list is sorted later in
         * insertVisits.
         */
        public void addAction(ScheduledAction action) {
            List<ScheduledAction> actions = actionsByObject.get(action.getTargetId());
            if (actions == null) {
                actions = new ArrayList<ScheduledAction>();
                actionsByObject.put(action.getTargetId(), actions);
            }
            actions.add(action);
        }

        private void addVisit(ActionSchedule schedule, ArrayList<ScheduledAction> visitActions) {
            // An empty list adds no visit. The list becomes the visit's own list, and insertVisits
            // starts a new list after each call.
            if (visitActions.size() > 0) {
                ScheduledVisit visit = new ScheduledVisit();
                visit.setActions(visitActions);
                schedule.visits.add(visit);
            }
        }

        private void insertGaps(ActionSchedule schedule) {
            //Insert gap visits in between sufficiently separated visits:
            List<ScheduledBlock> schedule2 = new ArrayList<ScheduledBlock>();
            ScheduledBlock lastVisit = null;
            for (ScheduledBlock actionBlock : schedule.visits) {
                // A gap is added only when end plus 600000 is strictly less than the next start.
                // If a block ends at 10:00:00, a next start of 10:10:00 gets no gap, but 10:10:01
                // does.
                if (lastVisit != null && lastVisit.getEnd().getTime() + visitThresholdMs < actionBlock.getStart().getTime()) {
                    ScheduledGap connector = new ScheduledGap(lastVisit.getEnd(), actionBlock.getStart());
                    schedule2.add(connector);
                }
                schedule2.add(actionBlock);
                lastVisit = actionBlock;
            }
            // The new list, with the gaps in it, replaces the old list.
            schedule.visits = schedule2;
        }

        private void checkColissions(ActionSchedule schedule) {
            ScheduledBlock lastBlock = null;
            for (ScheduledBlock visit : schedule.visits) {
                // Only the starts are compared, never the ends. Starts at 09:00:00 and 09:00:59
                // differ by 59000 ms and collide; 09:01:00 does not.
                if (lastBlock != null && Math.abs(lastBlock.getStart().getTime() - visit.getStart().getTime()) < colissionThresholdMs) {
                    // These casts hold because build() runs this before insertGaps, when the list
                    // holds only ScheduledVisit objects.
                    ScheduledVisit lv = (ScheduledVisit)lastBlock;
                    ScheduledVisit v = (ScheduledVisit)visit;
                    // Each visit is compared only to the one before it. For three visits A, B and
                    // C, each within a minute of the previous: at B, B becomes Tail and A goes
                    // from None to Head. At C, C becomes Tail and B goes from Tail to Middle.
                    v.setCollissionStatus(ScheduledVisit.CollissionStatus.Tail);
                    switch (lv.getCollissionStatus()) {
                        case None:
                            lv.setCollissionStatus(ScheduledVisit.CollissionStatus.Head);
                            break;
                        case Tail:
                            lv.setCollissionStatus(ScheduledVisit.CollissionStatus.Middle);
                            break;
                        default:
                            break;
                    }
                }
                lastBlock = visit;
            }
        }

        private boolean belongsToSameVisit(ScheduledAction actionLeft, ScheduledAction actionRight) {
            // The comparison is strict, so a gap of exactly 10 minutes still keeps both actions in
            // the same visit.
            if (actionLeft.getEnd().getTime() + visitThresholdMs < actionRight.getStart().getTime()) {
                return false;
            }
            // Actions close in time still go to separate visits when one is assigned and the other
            // is not.
            return actionLeft.isAssigned() == actionRight.isAssigned();
        }

        private void insertVisits(ActionSchedule schedule) {
            //First group together per objects:
            for (List<ScheduledAction> actions : actionsByObject.values()) {
                // This sorts the list stored in the map in place, using ScheduledAction's own
                // ordering.
                Collections.sort(actions);
                ArrayList<ScheduledAction> visitActions = new ArrayList<ScheduledAction>();
                for (ScheduledAction action : actions) {
                    // Each action is compared only with the last one added. Short actions at 0, 8
                    // and 16 minutes therefore form one visit, even though the first and last are
                    // 16 minutes apart.
                    if (visitActions.size() > 0 && !belongsToSameVisit(visitActions.get(visitActions.size()-1), action)) {
                        addVisit(schedule, visitActions);
                        visitActions = new ArrayList<ScheduledAction>();
                    }
                    visitActions.add(action);
                }
                // Adds the last group for this target.
                addVisit(schedule, visitActions);
            }
        }

        public ActionSchedule build() {
            ActionSchedule schedule = new ActionSchedule();
            insertVisits(schedule);

            // Merges the visits of all targets into one order. Both the collision check and the
            // gap step rely on this order.
            Collections.sort(schedule.visits);

            //Now check for colissions: Are any visits starting at the same time?
            checkColissions(schedule);

            insertGaps(schedule);

            return schedule;
        }
    }
}
