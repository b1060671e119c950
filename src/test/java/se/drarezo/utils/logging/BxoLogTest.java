package se.drarezo.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BxoLogTest {
    @Test
    public void readHandsOutTheRecentLinesOldestFirst() {
        BxoLog log = new BxoLog(RuntimeEnvironment.getApplication(), new IBxoLogConfiguration() {
            public int getMaxLines() { return 3; }
            public int getMinLevel() { return 2; }
        });
        log.log(1, "T", "dropped below the minimum level");
        for (int i = 1; i <= 4; i++) {
            log.log(4, "T", "line " + i);
        }
        log.log(5, "T", null);

        ToStringBxoLogReader reader = new ToStringBxoLogReader();
        log.read(reader);
        String[] lines = reader.getResults().split("\n");

        assertEquals(3, lines.length);
        assertTrue(lines[0], lines[0].endsWith(" 4 T: line 3"));
        assertTrue(lines[1].endsWith(" 4 T: line 4"));
        assertTrue(lines[2].endsWith(" 5 T: null"));
    }
}
