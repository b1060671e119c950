/*
 * A single method that returns an int view type for an implementing item.
 */
package se.drarezo.pager.schedule;

public interface IScheduleListViewModel {
    public int getViewType();
}
