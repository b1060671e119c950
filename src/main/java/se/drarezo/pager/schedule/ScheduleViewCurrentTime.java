/*
 * Decides which schedule block draws the current-time marker, using one timestamp taken at
 * construction and refreshed only by update().
 */
package se.drarezo.pager.schedule;

import java.util.Date;

public class ScheduleViewCurrentTime {
    private Date currentTime;
    private ScheduledBlock renderingBlock = null;

    public ScheduleViewCurrentTime() {
        update();
    }

    public void update() {
        currentTime = new Date();
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    /**
     * The owning block keeps the marker; another block may claim it only when there is no owner or
     * the owner no longer contains the given time.
     */
    public boolean take(long time, ScheduledBlock owner) {
        if (renderingBlock == owner)
            return true;

        if (renderingBlock != null && renderingBlock.isInsideBlock(time))
            return false;

        renderingBlock = owner;

        return true;
    }
}
