/*
 * Static helper that closes a stream without a checked exception, for cleanup paths.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is dropped; runtime exceptions still propagate.
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
