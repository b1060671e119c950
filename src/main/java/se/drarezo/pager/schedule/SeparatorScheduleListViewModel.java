/*
 * Immutable model for a separator row in a schedule list, holding a title string resource id and a
 * small-font flag and reporting ScheduledActionListAdapter's separator view type.
 */
package se.drarezo.pager.schedule;

public class SeparatorScheduleListViewModel implements IScheduleListViewModel {
	private int titleResourceId;
	private boolean useSmallFont;

	public int getTitleResourceId() {
		return titleResourceId;
	}

	public boolean getUseSmallFont() {
		return useSmallFont;
	}

	public SeparatorScheduleListViewModel(int titleResourceId, boolean useSmallFont) {
		this.titleResourceId = titleResourceId;
		this.useSmallFont = useSmallFont;
	}

	@Override
	public int getViewType() {
		return ScheduledActionListAdapter.VIEW_TYPE_SEPARATOR;
	}


}
