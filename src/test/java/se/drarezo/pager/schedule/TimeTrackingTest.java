package se.drarezo.pager.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeTrackingTest {
    @Test
    public void activityBeginsThenEndsWithStampedLogRows() {
        ScheduleDatabase db = ScheduleDatabase.getDatabase(RuntimeEnvironment.getApplication());
        long before = System.currentTimeMillis();
        assertTrue(db.beginOrEndActivity("T1", "fire", "anna", "d"));
        TimeTrackingActivityEntry ongoing = db.getOngoingActivities(10).get(0);
        assertEquals("T1/fire/anna", ongoing.getId());
        assertEquals("fire", ongoing.getAlarmType());

        assertFalse(db.beginOrEndActivity("T1", "fire", "anna", "d"));
        assertEquals(0, db.getOngoingActivities(10).size());
        List<TimeTrackingLogEntry> log = db.get(10);
        assertEquals("fire:BEGIN", log.get(0).getAlarmType());
        assertEquals("fire:END", log.get(1).getAlarmType());
        assertEquals(ongoing.getTimeStamp(), log.get(0).getTimeStamp());
        assertTrue(log.get(0).getTimeStamp() >= before && log.get(1).getTimeStamp() <= System.currentTimeMillis());
    }
}
