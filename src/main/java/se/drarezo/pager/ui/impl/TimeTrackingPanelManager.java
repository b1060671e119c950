/*
 * Shows the panel, filled with the text saved under the "ongoingActivities" key of the default
 * shared preferences, while that value is non-empty, and hides it otherwise. onResume registers
 * the change listener and then calls it once by hand, so the panel shows the current value
 * straight away. onPause unregisters it, so no view updates arrive while the component is paused.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.drarezo.pager.R;
import se.drarezo.pager.ui.AbstractPausableComponent;

public class TimeTrackingPanelManager extends AbstractPausableComponent {
	private final LinearLayout timeTrackingPanel;
	private final TextView textViewOngoingActivities;
	private final SharedPreferences prefs;

	/**
	 * A null key is handled as "re-read the value". onResume passes null to force the first
	 * refresh.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = (prefs, key) -> {
		if (key == null || "ongoingActivities".equals(key)) {
			setText(prefs.getString("ongoingActivities", ""));
		}
	};

	public TimeTrackingPanelManager(Activity activity) {
		timeTrackingPanel = (LinearLayout)activity.findViewById(R.id.TimeTrackingPanel);
		textViewOngoingActivities = (TextView)activity.findViewById(R.id.textViewOngoingActivities);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private void setText(String text) {
		// An empty or missing value sets the panel to GONE, so it takes no layout space. The
		// TextView keeps its old text, but that text is not seen.
		if (text != null && text.length() > 0) {
			textViewOngoingActivities.setText(text);
			timeTrackingPanel.setVisibility(View.VISIBLE);
		} else {
			timeTrackingPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
		super.onPause();
	}

	@Override
	public void onResume() {
		prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
		prefsChangeListener.onSharedPreferenceChanged(prefs, null);
		super.onResume();
	}
}
