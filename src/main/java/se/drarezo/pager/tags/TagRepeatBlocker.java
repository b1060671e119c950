/*
 * Stops one tag serial from being handled again for 2000 ms after block is called. Only the latest
 * blocked serial is remembered, so blocking a second serial releases the first.
 */
package se.drarezo.pager.tags;

import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TagRepeatBlocker {
    private String blockedId;
    private long blockUntil;

    @Inject
    public TagRepeatBlocker() {
    }

    public void block(String serial) {
        blockedId = serial;
        // elapsedRealtime is monotonic, so clock changes do not move the window; a block at 10000
        // ms lasts until 12000 ms.
        blockUntil = SystemClock.elapsedRealtime() + 2000;
    }

    public boolean isBlocked(String serial) {
        if (blockedId == null) {
            return false;
        }

        // A null serial throws here once any serial has been blocked.
        if (!serial.equals(blockedId)) {
            return false;
        }

        return SystemClock.elapsedRealtime() < blockUntil;
    }
}
