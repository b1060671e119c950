package se.drarezo.utils.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.utils.logging.IBxoLog;

/**
 * Hands the default preferences to each user at once and again whenever its key changes.
 */
@Singleton
public class PrefsMonitor {
    private static final String TAG = "PrefsMonitor";

    public interface IPrefsUser {
        void onLoadPrefs(SharedPreferences prefs) throws Exception;
    }

    private static class Use {
        final String key;
        final IPrefsUser user;

        Use(String key, IPrefsUser user) {
            this.key = key;
            this.user = user;
        }
    }

    private final SharedPreferences prefs;
    private final IBxoLog bxoLog;
    private final CopyOnWriteArrayList<Use> uses = new CopyOnWriteArrayList<>();
    // SharedPreferences holds its listeners weakly, so this field keeps it alive.
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> {
        for (Use use : uses) {
            if (use.key.equals(key)) {
                load(use);
            }
        }
    };

    @Inject
    public PrefsMonitor(Application application, IBxoLog bxoLog) {
        this.bxoLog = bxoLog;
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Calls the user now, before returning, and on each later change of key. The handle goes to release().
     */
    public Object usePrefs(String key, IPrefsUser user) {
        Use use = new Use(key, user);
        uses.add(use);
        load(use);
        return use;
    }

    public void release(Object handle) {
        uses.remove(handle);
    }

    private void load(Use use) {
        try {
            use.user.onLoadPrefs(prefs);
        } catch (Exception e) {
            bxoLog.log(5, TAG, "Loading " + use.key + " failed: " + e);
        }
    }
}
