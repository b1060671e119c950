package se.drarezo.utils.logging;

/**
 * Receives the lines of the log, one call per line, from IBxoLog.read.
 */
public interface IBxoLogReader {
    void readLine(String line);
}
