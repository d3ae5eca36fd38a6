package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import app.music.helper.MusicPreferences;
import desklyric.DeskLyricManager;
import permission.OverlayPermissionHelper;

/**
 * The "desktop lyrics" settings row. Its switch mirrors whether desktop lyrics are shown; a tap
 * turns them on or off through DeskLyricManager. Turning them on without the overlay permission
 * asks for it instead.
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView {
    /** Request code of the overlay permission asked for from this row. */
    private static final int REQUEST_OVERLAY = 20;

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.views_pref_switch).setVisibility(VISIBLE);
        setOnClickListener(this::toggle);
        if (!isInEditMode()) {
            refresh();
        }
    }

    /**
     * Re-reads the stored state, which the lyric screen and the floating window also change.
     */
    public void refresh() {
        setCheckedSilently(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    private void toggle(View v) {
        if (isSelected()) {
            DeskLyricManager.getInstance().setEnabled(false);
            refresh();
            return;
        }
        if (OverlayPermissionHelper.hasPermission(getContext())) {
            DeskLyricManager.getInstance().setEnabled(true);
            refresh();
            return;
        }
        // The settings screen turns the lyrics on when it gets the permission back (request code
        // REQUEST_OVERLAY), and refreshes this row when it resumes.
        Activity activity = findActivity(getContext());
        if (activity != null) {
            OverlayPermissionHelper.requestPermission(activity,
                    getContext().getString(R.string.float_window_permission_tip), REQUEST_OVERLAY);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
