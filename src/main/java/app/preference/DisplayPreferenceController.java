/*
 * Binds the display settings: shuffle, library tab order, accent color, dark mode and rating-star
 * display. The constructor looks up each row, registers this class as its click listener and fills
 * the star summary. Clicks on shuffle, tab order and accent color open their dialogs. Dark mode
 * swaps the current theme on a background thread. The star row opens a list whose choice is saved
 * to MusicPreferences and written back to the summary. onEvent reacts to the shuffle dialog's
 * refresh event, and onThemeChanged keeps the dark-mode row in step with the active theme.
 */
package app.preference;

import player.MusicPlayer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.Arrays;

import app.dialog.AccentColorDialog;
import app.dialog.TabManagerDialog;
import app.dialog.ShuffleDialog;

import app.theme.DarkTheme;
import app.theme.PictureColorTheme;

import app.ui.TabStore;

import lifecycle.ActivityCallback;

import thread.ThreadPool;

import dialog.HapticUtils;
import dialog.ListDialog;

import theme.Theme;
import theme.ThemeManager;

import app.music.helper.MusicPreferences;
import app.music.helper.ShareUtil;

public class DisplayPreferenceController extends BasePreferenceController implements View.OnClickListener {
    private PreferenceItemView darkMode;
    private PreferenceItemView shuffleButton;
    private PreferenceItemView showRateStars;

    public DisplayPreferenceController(BaseActivity activity) {
        super(activity);
        shuffleButton = (PreferenceItemView) activity.findViewById(R.id.preference_shuffle_button);
        shuffleButton.setOnClickListener(this);
        PreferenceItemView libraryOrder = (PreferenceItemView) activity.findViewById(R.id.preference_library_order);
        // The current tab name is put into the summary here only, when the controller is built.
        libraryOrder.setSummary(activity.getString(R.string.library_order_custom_tip, TabStore.getCurrentTabName()));
        libraryOrder.setOnClickListener(this);
        darkMode = (PreferenceItemView) activity.findViewById(R.id.preference_dark_mode);
        darkMode.setOnClickListener(this);
        showRateStars = (PreferenceItemView) activity.findViewById(R.id.preference_show_rate_stars);
        showRateStars.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        updateRateStarsSummary();
    }

    /**
     * The stored star setting is used directly as an index into rate_stars_array, so it must lie
     * within that array's bounds. For example, a stored 2 shows the third entry.
     */
    private void updateRateStarsSummary() {
        int stars = MusicPreferences.getInstance().getRateStars();
        String[] items = activity.getResources().getStringArray(R.array.rate_stars_array);
        showRateStars.setSummary(items[stars]);
    }

    @Override
    public void onEvent(Object messageEvent) {
        if (messageEvent instanceof ShuffleDialog.RefreshEvent) {
            refreshAfterShuffleChange();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The row is selected exactly when the new theme is a DarkTheme, so the dark-mode click
        // below only changes this row once the theme change comes back through this callback.
        darkMode.setSelected(theme instanceof DarkTheme);
    }

    /**
     * Marks the shuffle row checked through setCheckedSilently, then calls refresh on each
     * registered activity callback that is a MainActivity; null callbacks and other types are
     * skipped.
     */
    public void refreshAfterShuffleChange() {
        shuffleButton.setCheckedSilently(true);
        for (ActivityCallback callback : MusicPlayer.getInstance().getActivityCallbacks()) {
            if (callback != null) {
                if (callback instanceof MainActivity) {
                    ((MainActivity) callback).refresh();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_shuffle_button) {
            ShuffleDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_library_order) {
            TabManagerDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_accent_color) {
            AccentColorDialog dialog = new AccentColorDialog();
            dialog.show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_dark_mode) {
            // The cast requires the current theme to be a PictureColorTheme; any other theme type
            // throws ClassCastException here.
            PictureColorTheme theme = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
            PictureColorTheme pictureColorTheme;
            // A dark theme with id up to 7 is copied as type 1 with false; a higher id as type 2
            // with true; any non-dark theme as type 99 with true. For example, a dark theme with
            // id 5 becomes copyAsType(1, false).
            if (theme instanceof DarkTheme) {
                if (theme.getId() <= 7) {
                    pictureColorTheme = theme.copyAsType(1, false);
                } else {
                    pictureColorTheme = theme.copyAsType(2, true);
                }
            } else {
                pictureColorTheme = theme.copyAsType(99, true);
            }
            // The worker gets the application context, not the activity, for prepare.
            Context appContext = activity.getApplicationContext();
            // Nothing on this row changes here; darkMode's selected state follows only when
            // onThemeChanged later receives the new theme.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // prepare runs before setCurrentTheme, both off the main thread.
                    pictureColorTheme.prepare(appContext);
                    ThemeManager.getInstance().setCurrentTheme(pictureColorTheme);
                }
            });
        } else if (v.getId() == R.id.preference_show_rate_stars) {
            ListDialog.ListDialogBuilder builder = ShareUtil.createListDialogBuilder(activity);
            builder.title = activity.getString(R.string.show_rate_stars_2);
            builder.items = Arrays.asList(activity.getResources().getStringArray(R.array.rate_stars_array));
            // The current star setting is preselected, indexing the same array used for the items.
            builder.selectedIndex = MusicPreferences.getInstance().getRateStars();
            builder.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Open dialogs are dismissed first; the list position is then saved as the
                    // star value. Because the items come from rate_stars_array, the summary lookup
                    // stays within bounds.
                    HapticUtils.dismissAll();
                    MusicPreferences.getInstance().setRateStars(position);
                    updateRateStarsSummary();
                }
            };
            ListDialog.show(activity, builder);
        }
    }

}
