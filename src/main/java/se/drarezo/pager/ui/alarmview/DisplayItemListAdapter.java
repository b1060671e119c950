/*
 * Renders DisplayItemModel entries as list rows whose text size, colours, labels and icon glyph
 * come from each item. The adapter reads its count and items straight from the list passed in,
 * which is the same list ArrayAdapter receives. A caller that changes that list and then calls
 * notifyDataSetChanged therefore sees the new rows. setFontSize stores a size that every later
 * getView uses and refreshes the list; getHighestPriority scans the same list.
 */
package se.drarezo.pager.ui.alarmview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import se.drarezo.pager.R;
import se.drarezo.pager.models.DisplayItemModel;

public class DisplayItemListAdapter extends ArrayAdapter<DisplayItemModel> {
    private Typeface iconFont;
    private int textSize;
    private List<DisplayItemModel> displayItems;

    /**
     * Constructor.
     * @param context the context.
     * @param listItemLayout the list item layout.
     * @param items the items.
     */
    public DisplayItemListAdapter(Context context, int listItemLayout, List<DisplayItemModel> items) {
        super(context, listItemLayout, items);
        this.displayItems = items;

        // The icon font is loaded from the app assets once per adapter, and setIcon reuses it for
        // every row.
        iconFont = Typeface.createFromAsset(context.getAssets(), "lasfont.ttf");
    }

    public void setFontSize(int textSize) {
        this.textSize = textSize;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout is used for all items.
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return displayItems.isEmpty();
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public DisplayItemModel getItem(int position) {
        // Positions at or past the end give null instead of throwing; AlarmListFragment's
        // long-click handler checks for that null.
        if (position < getCount()) {
            return displayItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the model itself, consistent with hasStableIds returning true; positions
        // at or past the end give 0.
        if (position < getCount()) {
            return displayItems.get(position).getId();
        }
        return 0;
    }

    /**
     * The maximum starts at 0, so an empty list, or items whose priorities are all 0 or below,
     * yield 0; for priorities 2, 5 and 3 the result is 5.
     */
    public int getHighestPriority() {
        int highestPriority = 0;
        for (DisplayItemModel item : displayItems) {
            if (item.getPriority() > highestPriority) {
                highestPriority = item.getPriority();
            }
        }
        return highestPriority;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DisplayItemModel displayItem = displayItems.get(position);

        View v = view;
        // A recycled row is reused as it is; only a null view causes the alarmitem layout to be
        // inflated again.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.alarmitem, parent, false);
        }

        TextView textView1 = v.findViewById(R.id.textViewTop);
        TextView textViewLeft = v.findViewById(R.id.textViewLeft);
        TextView textViewRight = v.findViewById(R.id.textViewRight);
        TextView textView2 = v.findViewById(R.id.textViewBottom);
        TextView textViewIcon = v.findViewById(R.id.textViewIcon);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // The bottom line shrinks when the item has a layout: with textSize 20 it is 14 dip,
        // otherwise 20. The icon is drawn at 1.1 times the size, so 22 dip.
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (displayItem.getLayout() == null ? textSize: 0.7f*textSize));
        textViewIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.1f * textSize);

        // ORing in 0xFF000000 sets the alpha byte to full, so the text is opaque whatever alpha
        // the model's colour carries; 0x00336699 becomes 0xFF336699.
        textView1.setTextColor(0xFF000000|displayItem.getForegroundColor());
        textViewLeft.setTextColor(0xFF000000|displayItem.getForegroundColor());
        textViewRight.setTextColor(0xFF000000|displayItem.getForegroundColor());
        textView2.setTextColor(0xFF000000|displayItem.getForegroundColor());
        textViewIcon.setTextColor(0xFF000000|displayItem.getForegroundColor());

        setText(textView1, displayItem.getTop());
        setText(textViewLeft, displayItem.getLeft());
        setText(textViewRight, displayItem.getRight());
        setText(textView2, displayItem.getBottom());

        // The background alpha is raised to at least 0xF0: 0x00123456 becomes 0xF0123456, and an
        // alpha already at 0xFF stays unchanged.
        v.setBackgroundColor(0xF0000000 | displayItem.getBackgroundColor());

        setIcon(textViewIcon, displayItem.getIcon());

        return v;
    }

    private void setText(TextView textView, String value) {
        // Null or empty text hides the view instead of showing a blank line.
        if (value != null && value.length() > 0) {
            textView.setText(value);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setIcon(TextView textView, String value) {
        // Any non-null icon string, even an empty one, is drawn in the icon font and made visible;
        // null hides the view.
        if (value != null) {
            textView.setTypeface(iconFont);
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
