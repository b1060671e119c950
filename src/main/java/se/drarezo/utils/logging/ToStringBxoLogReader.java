package se.drarezo.utils.logging;

/**
 * Collects the lines it is given into one newline-separated string.
 */
public class ToStringBxoLogReader implements IBxoLogReader {
    private final StringBuilder results = new StringBuilder();

    @Override
    public void readLine(String line) {
        if (results.length() > 0) {
            results.append('\n');
        }
        results.append(line);
    }

    public String getResults() {
        return results.toString();
    }
}
