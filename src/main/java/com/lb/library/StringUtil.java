/*
 * Holds a string comparison that tolerates nulls.
 */
package com.lb.library;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Null-safe equality; two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        // a is dereferenced only after the null check; a non-null a with a null b gives false
        // through equals.
        return a == null ? b == null : a.equals(b);
    }
}
