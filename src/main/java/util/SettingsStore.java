/*
 * Keeps values in one static map guarded by the class lock, so one screen instance can put a value
 * and the next can take it; nothing is persisted, and values last only as long as the process.
 */
package util;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory hand-over map for values kept across a screen's recreation within the process.
 */
public final class SettingsStore {

    private static final Map<String, Object> VALUES = new HashMap<>();

    private SettingsStore() {
    }

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    /**
     * The value under {@code key}, or null; removed from the store when {@code remove}.
     */
    public static synchronized Object get(String key, boolean remove) {
        // With remove true a value is handed over once and a second get returns null; a stored
        // null cannot be told apart from a missing key.
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }
}
