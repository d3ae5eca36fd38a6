/*
 * Reads screen size, orientation and smallest width from a context's resources, and sets the
 * keep-screen-on flag on an activity's window; every method is a stateless static call.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size, orientation and keep-screen-on helpers.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return isPortraitConfiguration(context.getResources().getConfiguration());
    }

    public static boolean isPortraitConfiguration(Configuration configuration) {
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A tablet is a screen whose smallest side is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp is the shorter side, so the answer is the same in both
        // orientations: a short side of 600 dp passes, 599 dp does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void keepScreenOn(Activity activity) {
        // Only adds the flag to this window; nothing here clears it again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
