/*
 * One static helper that switches a view between VISIBLE and GONE; the view must be non-null,
 * since no check is made.
 */
package visibility;

import android.view.View;

/**
 * Shows and hides views.
 */
public final class VisibilityHelper {

    private VisibilityHelper() {
    }

    /**
     * VISIBLE when visible, otherwise GONE.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
