/*
 * Converts dp to pixels using the screen density, rounding to the nearest pixel.
 */
package com.lb.library;

import android.content.Context;

/**
 * Unit conversion.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which the cast makes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
