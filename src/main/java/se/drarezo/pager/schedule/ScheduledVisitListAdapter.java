/*
 * Adapts a list of ScheduledBlock items to rows for a list widget, reusing or creating one
 * ScheduledVisitView per row and handing it the block at that position. The adapter keeps the same
 * list object it was given, so a caller that changes that list in place and then calls
 * notifyDataSetChanged sees the new rows. One style object is built here and shared, together with
 * the current-time object, by every row view.
 */
package se.drarezo.pager.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ScheduledVisitListAdapter extends ArrayAdapter<ScheduledBlock>
{
	private List<ScheduledBlock> displayItems;
	private ScheduleViewCurrentTime currentTime;
	private ScheduledVisitStyle style;

	public ScheduledVisitListAdapter(Context context, int textViewResourceId, List<ScheduledBlock> displayItems, ScheduleViewCurrentTime currentTime) {
		super(context, textViewResourceId, displayItems);
		this.displayItems = displayItems;
		this.currentTime = currentTime;
		this.style = new ScheduledVisitStyle(context);
	}
	
	@Override
	public int getCount() {
		return displayItems.size();
	}

	@Override
	public ScheduledBlock getItem(int position) {
		// Positions past the end yield null rather than an exception.
		return position < getCount() ? displayItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A view type of -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, which keeps these rows out of
		// the list's recycler.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns no view at all for an out-of-range position instead of throwing.
		if ( position >= getCount() )
			return null;
		
		ScheduledBlock item = displayItems.get(position);
		
		ScheduledVisitView vv;
		
		// The cast holds because this adapter only ever creates ScheduledVisitView rows.
		if  (convertView != null)
			vv = (ScheduledVisitView)convertView;
		else
			vv = new ScheduledVisitView(parent.getContext(), style, currentTime);
		
		// The same view may be rebound to a different block here, so all per-item state must come
		// from setDataModel.
		vv.setDataModel(item);
		return vv;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return displayItems.isEmpty();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}
