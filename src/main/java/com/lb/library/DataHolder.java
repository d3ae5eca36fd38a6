/*
 * A synchronized static map that passes objects between screens of one process. put stores a value
 * by key, and get reads it, taking it out when asked.
 */
package com.lb.library;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the one it starts, by key, within the process.
 */
public final class DataHolder {

    /**
     * An entry stays, with its object kept alive, until it is read with remove true or replaced by
     * a put under the same key.
     */
    private static final Map<String, Object> DATA = new HashMap<>();

    private DataHolder() {
    }

    public static synchronized void put(String key, Object value) {
        DATA.put(key, value);
    }

    /**
     * The object under {@code key}, or null; removed when {@code remove}.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? DATA.remove(key) : DATA.get(key);
    }
}
