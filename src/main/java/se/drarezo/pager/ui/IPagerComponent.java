package se.drarezo.pager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

/**
 * Adds key-event dispatch, activity-result delivery and preference-change notification to the four
 * IPausableComponent lifecycle hooks.
 */
public interface IPagerComponent extends IPausableComponent {
    boolean dispatchKeyEvent(KeyEvent event);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onSettingChanged(SharedPreferences prefs, String key);
}
