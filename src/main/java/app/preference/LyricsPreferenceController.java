/*
 * Drives the lyrics settings for the desk lyric row and the status-bar lyrics row. The status-bar
 * row opens its own screen on click. On each resume, both rows are redrawn from their managers. On
 * each refresh, a pending overlay permission request is checked with request code 20. When that
 * check reports a request, desk lyrics are turned on.
 */
package app.preference;

import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import desklyric.DeskLyricManager;

import statusbar.StatusBarLyricConfig;
import statusbar.StatusBarLyricManager;

import permission.OverlayPermissionHelper;

public class LyricsPreferenceController extends BasePreferenceController implements View.OnClickListener {
    private final PreferenceDeskLrcItemView deskLrcItem;
    private final PreferenceItemView statusBarLyrics;

    public LyricsPreferenceController(BaseActivity activity) {
        super(activity);
        deskLrcItem = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyrics = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyrics.setOnClickListener(this);
    }

    /**
     * Permission callback: desk lyrics are enabled only when requested is true. A false result
     * leaves the current setting unchanged rather than turning it off.
     */
    private static void setDeskLrcEnabled(boolean requested) {
        if (requested) {
            DeskLyricManager.getInstance().setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Each refresh checks the result of a pending overlay permission request.
        OverlayPermissionHelper.checkPermission(activity, 20, LyricsPreferenceController::setDeskLrcEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both rows are read afresh on each resume, so their state follows the managers' config
        // after returning from another screen.
        deskLrcItem.refresh();
        StatusBarLyricConfig statusBarLyricConfig = StatusBarLyricManager.getInstance().getConfig();
        statusBarLyrics.setTips(statusBarLyricConfig.isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            // start activity
            ActivityStatusBarLyrics.start(activity);
        }
    }

}
