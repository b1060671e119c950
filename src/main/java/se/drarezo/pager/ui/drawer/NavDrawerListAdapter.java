/*
 * Builds the rows of a navigation drawer list from a list of NavDrawerItem objects. Each row shows
 * an icon glyph, a title and an optional counter. The list view calls getCount, getItem and
 * getView by position. getView reuses a recycled row when it is given one, then refills all three
 * text views from the item at that position.
 */
package se.drarezo.pager.ui.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.drarezo.pager.R;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * Loaded once here and shared by every row, so getView does not read the font asset again for
	 * each row.
	 */
	private Typeface iconFont;
	
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> items){
		this.context = context;
		this.navDrawerItems = items;
        this.iconFont = Typeface.createFromAsset(context.getAssets(), "lasfont.ttf");
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order and change if items are
		// reordered.
		return position;
	}

	/**
	 * Returns a view that represents the navdrawer item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// reusing views
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		
		// load text views
		TextView tvIcon = (TextView) convertView.findViewById(R.id.icon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		TextView tvCount = (TextView) convertView.findViewById(R.id.counter);
		
		// get the underlying row
		NavDrawerItem row = navDrawerItems.get(position);
		
		// set the icon
		tvIcon.setTypeface(iconFont);
		// The icon is text drawn in the asset font, so the typeface has to be applied for the
		// glyph to render.
		tvIcon.setText(row.getIcon());
		
		// set the title
		tvTitle.setText(row.getTitle());
		
		// display counter if visible
		if (row.getCounterVisibility()){
			tvCount.setText(row.getCount());
			tvCount.setVisibility(View.VISIBLE);
		}else{
			// hiding the counter text view
			tvCount.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
