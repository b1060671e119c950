package se.drarezo.pager.host;

import android.os.PowerManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Host part: Robolectric counts WakeLock.acquire() without a lock, while a device's wake lock is synchronized. The
 * scheduler acquires from its pool threads and the main thread at once, so a lost count would fail a later release.
 */
@Implements(PowerManager.WakeLock.class)
public class LockedWakeLockShadow extends ShadowPowerManager.ShadowWakeLock {
    @Implementation
    @Override
    protected synchronized void acquire() {
        super.acquire();
    }
}
