/*
 * Process-wide key-value store of debug strings behind synchronized static methods; get returns
 * "N/A" for missing keys or stored nulls.
 */
package se.drarezo.pager.debug;

import java.util.HashMap;

public class DebugDataStore {
    private static HashMap<String, String> values = new HashMap<>();

    public static synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public static synchronized String get(String key) {
        String v = values.get(key);
        return (v != null) ? v : "N/A";
    }
}
