/*
 * Builds an AndroidSchedulerService with Robolectric's real alarm and power services and a log
 * that discards everything. It then checks that destroy() succeeds on a service that was never
 * initialized.
 */
package se.drarezo.pager.client;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogReader;

/**
 * The plain Application keeps the app's own application class from being created for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidSchedulerServiceTest {
    /**
     * Both methods do nothing, so the service's logging has no effect here.
     */
    private final IBxoLog log = new IBxoLog() {
        public void log(int level, String tag, String message) { }
        public void read(IBxoLogReader reader) { }
    };

    private AndroidSchedulerService create() {
        Application app = RuntimeEnvironment.getApplication();
        return new AndroidSchedulerService(app, (AlarmManager) app.getSystemService(Context.ALARM_SERVICE),
                (PowerManager) app.getSystemService(Context.POWER_SERVICE), log);
    }

    @Test
    public void destroyWithoutInitializeDoesNotThrow() {
        // No call to initialize comes first, so destroy() must cope with state that was never set
        // up.
        create().destroy();
    }
}
