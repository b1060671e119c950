package se.drarezo.pager.schedule;

import java.util.Date;

/**
 * The free time between two visits, drawn as a filler.
 */
public class ScheduledGap extends ScheduledBlock {

    private final Date start;
    private final Date end;

    public ScheduledGap(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public boolean isVisit() {
        return false;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
