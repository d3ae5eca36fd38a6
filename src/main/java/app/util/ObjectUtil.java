/*
 * Static equality test that treats two nulls as equal and accepts a null first argument.
 */
package app.util;

/**
 * Null-safe comparison.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
