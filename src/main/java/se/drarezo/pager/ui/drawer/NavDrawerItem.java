package se.drarezo.pager.ui.drawer;

import android.content.Intent;

import java.util.List;

import se.drarezo.pager.models.MenuItemModel;

/**
 * A drawer row: either opens the sub menu in options or sends intent.
 */
public class NavDrawerItem {

	private String title;
	private String icon;
	private String count;
	private boolean isCounterVisible;
	private List<MenuItemModel> options;
	private Intent intent;

	public NavDrawerItem(String title, String icon) {
		this(title, icon, false, "0");
	}

	public NavDrawerItem(String title, String icon, boolean isCounterVisible, String count) {
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
	}

	public String getTitle() { return title; }

	public String getIcon() { return icon; }

	// A String, so that setText does not read it as a resource id.
	public String getCount() { return count; }

	public boolean getCounterVisibility() { return isCounterVisible; }

	public List<MenuItemModel> getOptions() { return options; }

	public void setOptions(List<MenuItemModel> value) { options = value; }

	public Intent getIntent() { return intent; }

	public void setIntent(Intent value) { intent = value; }
}
