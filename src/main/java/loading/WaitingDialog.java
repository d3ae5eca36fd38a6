/*
 * Shows a themed progress dialog with a message that the user cannot cancel. show builds it only
 * on a live activity, displays it and registers it with DialogManager, which the finishing work
 * uses to close it.
 */
package loading;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lb.library.dialog.DialogManager;

import audio.player.music.equalizer.musicplayer.R;
import theme.Theme;
import theme.ThemeManager;

/**
 * A spinner with a message, shown while background work runs. The user cannot close it; the work
 * closes it through DialogManager when it ends.
 */
public class WaitingDialog extends AppCompatDialog {

    private WaitingDialog(Context context, String message) {
        super(context);
        // The title bar must be dropped before setContentView, since window features cannot be
        // requested after the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.base_waiting_dialog, null);
        ((TextView) view.findViewById(R.id.base_waiting_message)).setText(message);
        setContentView(view);
        // Neither the back key nor a tap outside the dialog closes it.
        setCancelable(false);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        getWindow().setBackgroundDrawable(theme.getDialogBackground());
        ThemeManager.getInstance().applyTheme(view, theme);
    }

    /**
     * @return the dialog, or null when the activity is finishing
     */
    public static WaitingDialog show(Activity activity, String message) {
        // Callers must handle null, which is returned for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        WaitingDialog dialog = new WaitingDialog(activity, message);
        dialog.show();
        // Registered after it is shown, so DialogManager can later dismiss it.
        DialogManager.register(dialog);
        return dialog;
    }
}
