/*
 * Base for time blocks on the schedule; subclasses supply start and end, and these methods test or
 * locate a moment within the range that includes the start but excludes the end.
 */
package se.drarezo.pager.schedule;

import java.util.Date;

/**
 * A block of time on the schedule, ordered by its start.
 */
public abstract class ScheduledBlock implements Comparable<ScheduledBlock>
{
    abstract public boolean isVisit();

    abstract public Date getStart();

    abstract public Date getEnd();

    public boolean isInsideBlock(long currentTime) {
        long time = Long.valueOf(currentTime);
        return (time >= getStart().getTime()) && (time < getEnd().getTime());
    }

    /**
     * Example: a block from 10:00 to 11:00 at 10:15 gives 0.25; times outside the block give
     * values below 0 or above 1.
     */
    public float locationInBlock(long currentTime) {
        long firstTime = getStart().getTime();
        long length = getEnd().getTime() - firstTime;
        return (float) (currentTime - firstTime) / length;
    }

    public int compareTo(ScheduledBlock other) {
        return getStart().compareTo(other.getStart());
    }
}
