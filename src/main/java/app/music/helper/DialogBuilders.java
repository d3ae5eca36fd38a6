/*
 * Hands out new ConfirmDialog and ListDialog builders, one per call, so a caller can change its
 * builder without affecting any other.
 */
package app.music.helper;

import android.app.Activity;

import audio.player.music.equalizer.musicplayer.R;

import dialog.ConfirmDialog;
import dialog.ListDialog;

/**
 * Starting points for the app's dialogs. A confirm builder comes with OK and Cancel buttons; the
 * caller sets the rest and may replace the button texts.
 */
public final class DialogBuilders {

    private DialogBuilders() {
    }

    /**
     * The button texts are read from the activity's resources at call time, so they follow its
     * current locale; setting positiveText or negativeText afterwards replaces them.
     */
    public static ConfirmDialog.ConfirmDialogBuilder createConfirmBuilder(Activity activity) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder();
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        return builder;
    }

    public static ListDialog.ListDialogBuilder createListBuilder(Activity activity) {
        return new ListDialog.ListDialogBuilder();
    }
}
