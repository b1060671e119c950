/*
 * Wraps a ScheduledAction as a list item that the adapter renders as an action card, since its
 * view type is always VIEW_TYPE_ACTION.
 */
package se.drarezo.pager.schedule;

public class ScheduledActionScheduleListViewModel implements IScheduleListViewModel {
    private ScheduledAction action;

    public ScheduledActionScheduleListViewModel(ScheduledAction action) {
        this.action = action;
    }

    public ScheduledAction getAction() {
        return action;
    }

    public int getViewType() {
        return ScheduledActionListAdapter.VIEW_TYPE_ACTION;
    }
}
