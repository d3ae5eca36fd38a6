/*
 * Resource look-ups: colours resolved through ContextCompat, so one call works on every API level,
 * and a right-to-left check.
 */
package util;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Resource look-ups.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * True when the current layout direction is right-to-left.
     */
    public static boolean isRtl(Context context) {
        // This reads the direction of the context's configuration, not the direction of any
        // particular view.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
