/*
 * Looks up the platform status-bar height and writes it into a view's layout height;
 * fitStatusBarSpace takes its value from getStatusBarHeight.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the {@code status_bar_space} view of a screen to the status-bar height, so content laid
 * out under a translucent status bar starts below it; a null view is ignored.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name; an id of 0 means it is not defined.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        // Fallback of 24 dp in pixels, rounded by adding 0.5 before truncating: at density 2.75
        // that is 66 plus 0.5, giving 66.
        return (int) (24 * resources.getDisplayMetrics().density + 0.5f);
    }

    public static void fitStatusBarSpace(View view) {
        if (view == null) {
            return;
        }
        int height = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params gets new ones that fill the parent's width.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        // Setting the params again, even when they were edited in place, is what makes the view
        // lay out with the new height.
        view.setLayoutParams(params);
    }
}
