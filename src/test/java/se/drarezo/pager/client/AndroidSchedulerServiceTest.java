package se.drarezo.pager.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogReader;
import se.drarezo.utils.scheduler.ISchedulerService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidSchedulerServiceTest {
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
    public void callbackRepeatsWithItsReturnValueUntilItReturnsZero() throws Exception {
        AndroidSchedulerService scheduler = create();
        scheduler.initialize();
        AtomicInteger runs = new AtomicInteger();
        scheduler.schedule(new ISchedulerService.Callback() {
            public long schedulerCallback() { return runs.incrementAndGet() < 3 ? 500 : 0; }
            public String getTag() { return "test"; }
        }, 500);

        for (int i = 1; i <= 3; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // The callback runs on the pool, which then posts the next run back to the main looper.
            long deadline = System.currentTimeMillis() + 5000;
            while ((runs.get() < i || (i < 3 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO)))
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
            }
            assertEquals(i, runs.get());
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        assertEquals(3, runs.get());
        scheduler.destroy();
    }

    @Test
    public void destroyWithoutInitializeDoesNotThrow() {
        create().destroy();
    }
}
