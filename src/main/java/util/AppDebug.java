/*
 * Holds a compile-time DEBUG flag, set to false, and two helpers that log a throwable with its
 * stack trace at error level.
 */
package util;

import android.util.Log;

/**
 * Debug switch and error logging.
 */
public final class AppDebug {

    public static final boolean DEBUG = false;

    private AppDebug() {
    }

    public static void logError(String tag, Throwable e) {
        // A null exception message is logged as the text "null".
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
