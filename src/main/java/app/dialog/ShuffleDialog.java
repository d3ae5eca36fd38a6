/*
 * Lets the user choose, from two check rows, where the floating shuffle button shows. Each row
 * stands for one tab value in TABS, and its state comes from MusicPreferences or, after
 * recreation, from the saved state. A row tap goes through toggle, which will not clear the last
 * checked row. OK writes each state back, sets the overall shuffle-button flag and posts
 * RefreshEvent.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;

/**
 * Chooses the song lists that show the floating shuffle button: all songs (tab -1) and the other
 * lists (tab 1). At least one stays chosen. OK saves the choice and posts RefreshEvent.
 */
public class ShuffleDialog extends BDialogFragment {

    /**
     * Posted after the choice was saved, so the settings row and the lists update.
     */
    public static class RefreshEvent {
    }

    /**
     * Tab keys for MusicPreferences; TABS, TITLES and checks line up by index.
     */
    private static final int[] TABS = {-1, 1};
    private static final int[] TITLES = {R.string.shuffle_button_all_songs, R.string.shuffle_button_other_lists};

    /**
     * Filled in createContentView. onSaveInstanceState skips entries that are still null when the
     * view was never built.
     */
    private final ImageView[] checks = new ImageView[TABS.length];

    public static ShuffleDialog newInstance() {
        return new ShuffleDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(R.string.shuffle_button_title);
        view.findViewById(R.id.base_sheet_message).setVisibility(View.GONE);
        ViewGroup content = view.findViewById(R.id.base_sheet_content);
        MusicPreferences preferences = MusicPreferences.getInstance();
        for (int i = 0; i < TABS.length; i++) {
            View row = inflater.inflate(R.layout.base_check_row, content, false);
            ((TextView) row.findViewById(R.id.base_check_row_text)).setText(TITLES[i]);
            final ImageView check = row.findViewById(R.id.base_check_row_check);
            // The saved key is "tab" plus the row index, e.g. "tab0" for tab -1.
            check.setSelected(savedInstanceState != null ? savedInstanceState.getBoolean("tab" + i)
                    : preferences.isShowShuffleButton(TABS[i]));
            checks[i] = check;
            row.setOnClickListener(v -> toggle(check));
            content.addView(row);
        }
        view.findViewById(R.id.base_sheet_positive).setOnClickListener(v -> save());
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (int i = 0; i < checks.length; i++) {
            if (checks[i] != null) {
                outState.putBoolean("tab" + i, checks[i].isSelected());
            }
        }
    }

    private void toggle(ImageView check) {
        if (check.isSelected()) {
            // Counting happens only when a row is being unchecked. If it is the only checked row,
            // the tap is ignored: with both checked, one can be cleared, but then the other
            // cannot.
            int selected = 0;
            for (ImageView box : checks) {
                if (box.isSelected()) {
                    selected++;
                }
            }
            if (selected <= 1) {
                return;
            }
        }
        check.setSelected(!check.isSelected());
    }

    private void save() {
        dismiss();
        MusicPreferences preferences = MusicPreferences.getInstance();
        for (int i = 0; i < TABS.length; i++) {
            preferences.setShowShuffleButton(TABS[i], checks[i].isSelected());
        }
        // Set to true on every save, whichever rows are checked.
        preferences.setShowShuffleButtonAll(true);
        // Posted after all the preferences are written, so listeners read the new values.
        activity.postEvent(new RefreshEvent());
    }
}
