/*
 * Applies the fullscreen preference to the activity window at creation, and again whenever that
 * preference changes while the activity is resumed. onCreate loads the default shared preferences
 * into the Preferences field and applies every setting. The change listener is registered in
 * onResume and removed in onPause, so onCreate must run first to set the field.
 */
package se.drarezo.pager.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public abstract class FullScreenModeConfiguringActivity extends AppCompatActivity {
    protected SharedPreferences Preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences = PreferenceManager.getDefaultSharedPreferences(this);

        configureActivity(Preferences, null);
    }

    private void configureActivity(SharedPreferences prefs, String key) {
        // A null key means apply everything, as onCreate does; otherwise only a change to the
        // fullscreen key reconfigures the window, and setFlags with a zero value and the
        // fullscreen mask clears that flag.
        if (key == null || key.equals("fullscreen")) {
            boolean fullScreen = prefs.getBoolean("fullscreen", false);
            if (fullScreen) {
                //set full screen mode
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                //un-set full screen mode
                getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Kept in a field so the unregister call in onPause receives the same instance that onResume
     * registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    configureActivity(prefs, key);
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        Preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
