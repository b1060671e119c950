package se.drarezo.utils.logging;

import android.app.Application;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Writes each entry to logcat and keeps the most recent lines in memory for read().
 */
public class BxoLog implements IBxoLog {
    private final IBxoLogConfiguration configuration;
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public BxoLog(Application application, IBxoLogConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void log(int level, String tag, String message) {
        if (level < configuration.getMinLevel()) {
            return;
        }
        // Logcat knows no level below VERBOSE, and a null message would throw there.
        Log.println(Math.max(level, Log.VERBOSE), tag, String.valueOf(message));
        String line = String.format(Locale.US, "%tF %<tT.%<tL %d %s: %s", System.currentTimeMillis(), level, tag, message);
        synchronized (lines) {
            lines.addLast(line);
            while (lines.size() > configuration.getMaxLines()) {
                lines.removeFirst();
            }
        }
    }

    @Override
    public void read(IBxoLogReader reader) {
        ArrayList<String> copy;
        synchronized (lines) {
            copy = new ArrayList<>(lines);
        }
        for (String line : copy) {
            reader.readLine(line);
        }
    }
}
