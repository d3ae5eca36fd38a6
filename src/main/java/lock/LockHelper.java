/*
 * Offers one choice about the lock-screen player. showLockDialog builds a two-row list dialog from
 * the shared builder, marks the saved preference and writes the user's choice back to
 * MusicPreferences.
 */
package lock;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

import app.music.helper.DialogBuilders;
import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import com.lb.library.dialog.DialogManager;
import dialog.ListDialog;

/**
 * Settings of the player shown on the lock screen.
 */
public final class LockHelper {

    private LockHelper() {
    }

    /**
     * Lets the user choose whether the player shows on the lock screen. Turning it off from the
     * lock-screen player also closes that screen.
     */
    public static void showLockDialog(final Activity activity) {
        ListDialog.ListDialogBuilder builder = DialogBuilders.createListBuilder(activity);
        builder.title = activity.getString(R.string.lock_dialog_title);
        builder.items = Arrays.asList(activity.getString(R.string.lock_screen_on),
                activity.getString(R.string.lock_screen_off));
        // Row 0 means on and row 1 means off, so the saved flag maps to the preselected row.
        builder.selectedIndex = MusicPreferences.getInstance().isLockScreen() ? 0 : 1;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the preference changes and before the activity may
                // finish.
                DialogManager.dismiss();
                boolean show = position == 0;
                MusicPreferences.getInstance().setLockScreen(show);
                // Choosing off finishes whatever activity was passed in, even when the setting was
                // already off.
                if (!show) {
                    activity.finish();
                }
            }
        };
        ListDialog.show(activity, builder);
    }
}
