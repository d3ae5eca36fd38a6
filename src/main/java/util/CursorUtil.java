/*
 * Static helper that closes a Cursor and tolerates null or a cursor that is already closed.
 */
package util;

import android.database.Cursor;

/**
 * Cursor helpers.
 */
public final class CursorUtil {

    private CursorUtil() {
    }

    /**
     * Closes the cursor unless it is null or already closed.
     */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
