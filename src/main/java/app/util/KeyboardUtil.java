/*
 * Static helpers that open or dismiss the soft keyboard for an edit text. Both do nothing when the
 * field or the input service is missing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an edit text.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void show(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // The input method shows for the focused view, so focus is taken first.
            editText.requestFocus();
            // SHOW_IMPLICIT marks this as not a direct user request, so the system may decline to
            // show the keyboard.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hide(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // Hides by the field's window token, so the field must be attached to a window. The 0
            // passes no hide flags.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
