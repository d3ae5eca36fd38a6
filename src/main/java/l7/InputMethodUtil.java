/*
 * Wraps InputMethodManager so a screen can open or close the keyboard with one call. showSoftInput
 * focuses the view, then asks for the keyboard right away, or after attachment for a view not yet
 * in a window. hideSoftInput closes the keyboard through the view's window, or otherwise through
 * the activity's focused view.
 */
package l7;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view, also when the view is not attached yet (for
 * example the content of a dialog about to be shown).
 */
public final class InputMethodUtil {

    private InputMethodUtil() {
    }

    public static void showSoftInput(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        // Focus comes first, since the keyboard is shown for the focused view.
        view.requestFocus();
        if (view.isAttachedToWindow()) {
            showNow(view, activity);
        } else {
            // A runnable posted to an unattached view waits in the view's queue and runs once the
            // view joins a window, where showSoftInput can take effect.
            view.post(() -> showNow(view, activity));
        }
    }

    private static void showNow(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view, Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // A view that is not in a window has no token, so the activity's focused view is used
        // instead. With neither, nothing happens.
        if (view != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
