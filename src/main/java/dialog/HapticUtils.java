/*
 * A static entry point that closes every dialog registered with DialogManager.
 */
package dialog;

import com.lb.library.dialog.DialogManager;

/**
 * Closes the dialogs that are open (waiting, confirm and list dialogs) once a choice in one of
 * them has been made, or when their host goes away.
 */
public final class HapticUtils {

    private HapticUtils() {
    }

    public static void dismissAll() {
        DialogManager.dismissAll();
    }
}
