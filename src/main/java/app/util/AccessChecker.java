/*
 * Static tap throttle: check() passes at most once per interval across the whole app. It uses the
 * uptime clock, so wall-clock changes do not affect it.
 */
package app.util;

import android.os.SystemClock;

/**
 * Guards actions that open a screen or a popup against repeated taps: a check passes unless
 * another check passed less than {@link #MIN_INTERVAL_MS} ago, so a double tap opens one screen.
 * The three names are the same check; they share one clock.
 */
public final class AccessChecker {

    private static final long MIN_INTERVAL_MS = 500;

    /**
     * Starts one interval back so the first check passes even when the clock reads 0: 0 - (-500) =
     * 500, which is not under 500.
     */
    private static long lastAccessTime = -MIN_INTERVAL_MS;

    private AccessChecker() {
    }

    public static synchronized boolean check() {
        long now = SystemClock.elapsedRealtime();
        // A call 300 ms after a pass fails and does not move the clock; a call at 500 ms or later
        // passes.
        if (now - lastAccessTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastAccessTime = now;
        return true;
    }

    public static boolean isAccessible() {
        return check();
    }

    public static boolean hasAccess() {
        return check();
    }
}
