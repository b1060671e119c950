package se.drarezo.utils.logging;

/**
 * The application log. Levels follow android.util.Log (2 = VERBOSE .. 6 = ERROR); 1 is below VERBOSE.
 * Called from any thread.
 */
public interface IBxoLog {
    void log(int level, String tag, String message);

    /**
     * Hands the whole log kept so far to the reader, oldest line first, before returning.
     */
    void read(IBxoLogReader reader);
}
