/*
 * Tests that PrefsMonitor calls a user at registration and again on each commit of its key. A
 * user's exception is logged without reaching the caller, and released users are no longer called.
 */
package se.drarezo.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsMonitorTest {
    @Test
    public void userIsCalledAtOnceThenOnEachChangeOfItsKeyUntilReleased() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so 30 is stored before the first user registers.
        prefs.edit().putInt("pollInterval", 30).commit();
        List<String> logged = new ArrayList<>();
        PrefsMonitor monitor = new PrefsMonitor(app, new IBxoLog() {
            public void log(int level, String tag, String message) { logged.add(message); }
            public void read(IBxoLogReader reader) { }
        });
        List<Integer> seen = new ArrayList<>();

        Object handle = monitor.usePrefs("pollInterval", p -> seen.add(p.getInt("pollInterval", 0)));
        Object failing = monitor.usePrefs("pollInterval", p -> { throw new Exception("bad value"); });
        assertEquals(List.of(30), seen);

        prefs.edit().putInt("pollInterval", 45).commit();
        // A change to a key no user watches calls nobody, so seen stays [30, 45].
        prefs.edit().putString("other", "x").commit();
        assertEquals(List.of(30, 45), seen);
        assertTrue(logged.get(logged.size() - 1).contains("bad value"));

        monitor.release(handle);
        monitor.release(failing);
        monitor.release(null);
        prefs.edit().putInt("pollInterval", 60).commit();
        assertEquals(List.of(30, 45), seen);
        // Two messages: the failing user threw at registration (30) and on the change to 45. The
        // change to 60 comes after release and logs nothing. release(null) is accepted.
        assertEquals(2, logged.size());
    }
}
