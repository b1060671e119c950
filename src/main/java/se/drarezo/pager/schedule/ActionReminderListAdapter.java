/*
 * Feeds a list of ActionReminder objects to an Android list view. The count, the items and each
 * row come from the list given to the constructor. Each row shows the reminder's due time and
 * action name, and the row carries the reminder as its tag. All rows share one view type, and
 * every row is enabled.
 */
package se.drarezo.pager.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.drarezo.pager.R;

public class ActionReminderListAdapter extends ArrayAdapter<ActionReminder> {

    /**
     * This is the list passed to the constructor. getCount, getItem, getView and isEmpty all read
     * it directly.
     */
    private List<ActionReminder> displayItems;

    public ActionReminderListAdapter(Context context, List<ActionReminder> items) {
        super(context, 0, items);

        this.displayItems = items;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public ActionReminder getItem(int i) {
        // An index at or past getCount() gives null instead of throwing.
        if (i < getCount()) {
            return displayItems.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, which is why hasStableIds returns false.
        return i;
    }

    @Override
    public View getView(int i, View reuseView, ViewGroup viewGroup) {
        View listItem = null;
        // For an index past the end, no row is built and null is returned.
        if (i < getCount()) {
            ActionReminder reminder = displayItems.get(i);

            // A recycled view is reused only if its class is exactly LinearLayout. Any other view,
            // including a subclass, leads to a fresh inflate, with attachToRoot false.
            if (reuseView != null && reuseView.getClass() == LinearLayout.class) {
                listItem = (LinearLayout) reuseView;
            } else {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                listItem = (LinearLayout) inflater.inflate(R.layout.reminder_list_item, viewGroup, false);
            }

            TextView dueTimeTextView = (TextView)listItem.findViewById(R.id.textViewDueTime);
            TextView actionNameTextView = (TextView)listItem.findViewById(R.id.textViewActionName);

            // toLocaleString formats the due time in the device's default locale and time zone.
            dueTimeTextView.setText(reminder.getDueTime().toLocaleString());
            actionNameTextView.setText(reminder.getActionName());

            // With the reminder as the tag, code that holds only the row view can get the reminder
            // back through getTag().
            listItem.setTag(reminder);
        }
        return listItem;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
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
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return displayItems.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
}
