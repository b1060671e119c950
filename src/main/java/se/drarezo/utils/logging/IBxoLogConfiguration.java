package se.drarezo.utils.logging;

/**
 * Settings of BxoLog.
 */
public interface IBxoLogConfiguration {
    /**
     * How many of the most recent lines the log keeps for read().
     */
    int getMaxLines();

    /**
     * Entries below this level are dropped.
     */
    int getMinLevel();
}
