package se.drarezo.pager.logging;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import se.drarezo.utils.logging.IBxoLogConfiguration;

/**
 * The app's log settings: level 1 entries are kept only in debug mode (pref enableDebugMode).
 */
public class BxoLogConfiguration implements IBxoLogConfiguration {
    private final SharedPreferences prefs;

    public BxoLogConfiguration(Application application) {
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Override
    public int getMaxLines() {
        return 1000;
    }

    @Override
    public int getMinLevel() {
        return prefs.getBoolean("enableDebugMode", false) ? 1 : Log.VERBOSE;
    }
}
