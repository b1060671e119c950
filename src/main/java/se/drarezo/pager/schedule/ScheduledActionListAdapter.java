/*
 * Feeds the schedule list with two kinds of rows, action cards and separator headings, read from
 * the list the adapter was built with. getView picks the row kind from each item's view type,
 * reuses convertView only when its class matches exactly, and otherwise builds a new row. One
 * ScheduledActionStyle is created per adapter and shared by every action card it creates.
 */
package se.drarezo.pager.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import se.drarezo.pager.R;

public class ScheduledActionListAdapter extends ArrayAdapter<IScheduleListViewModel> {

    public static final int VIEW_TYPE_SEPARATOR = 1;
    public static final int VIEW_TYPE_ACTION = 2;
    /**
     * Holds the list passed to the constructor; every count and lookup here reads it directly.
     */
    private List<IScheduleListViewModel> displayItems;
    private ScheduledActionStyle style;

    public ScheduledActionListAdapter(Context context, int textViewResourceId, List<IScheduleListViewModel> items) {
        super(context, textViewResourceId, items);
        this.displayItems = items;
        this.style = new ScheduledActionStyle(context);
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public IScheduleListViewModel getItem(int i) {
        // Positions past the end return null instead of throwing.
        if (i < getCount())
            return displayItems.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, which is why hasStableIds reports false.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getCount()) {
            IScheduleListViewModel item = displayItems.get(position);
            if (item.getViewType() == VIEW_TYPE_ACTION) {
                // try to reuse cell:
                ScheduledActionView view;
                // The exact class check keeps a separator TextView from being reused as an action
                // card, and the reverse.
                if (convertView != null && convertView.getClass() == ScheduledActionView.class)
                    view = (ScheduledActionView)convertView;
                else
                    view = new ScheduledActionView(parent.getContext(), style);

                // set data model
                ScheduledActionScheduleListViewModel actionScheduleListItem = (ScheduledActionScheduleListViewModel) item;
                // The cast above relies on every item reporting VIEW_TYPE_ACTION being a
                // ScheduledActionScheduleListViewModel.
                view.setDataModel(actionScheduleListItem.getAction());
                return view;
            } else if (item.getViewType() == VIEW_TYPE_SEPARATOR) {
                TextView view;
                if (convertView != null && convertView.getClass() == TextView.class)
                    view = (TextView)convertView;
                else
                    view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.action_view_separator_list_item, parent, false);
                SeparatorScheduleListViewModel separatorListViewItem = (SeparatorScheduleListViewModel)item;
                view.setText(separatorListViewItem.getTitleResourceId());
                // Small separators use 12 and others 18, in the TextView's default unit of scaled
                // pixels.
                view.setTextSize(separatorListViewItem.getUseSmallFont() ? 12 : 18);
                return view;
            } else {
                // Items with any other view type get an empty separator row.
                return (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.action_view_separator_list_item, parent, false);
            }
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions return ITEM_VIEW_TYPE_IGNORE so the list does not recycle those
        // rows.
        if (position < getCount())
            return displayItems.get(position).getViewType();
        else
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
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
    public boolean isEnabled(int i) {
        return true;
    }
}
