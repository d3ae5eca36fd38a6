package util;

import android.util.Log;

/**
 * Debug switch and error logging. The three flags are one switch under the names callers use.
 */
public final class AppDebug {

    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static final boolean isDebug = DEBUG;

    private AppDebug() {
    }

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
