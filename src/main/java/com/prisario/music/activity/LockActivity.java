/*
 * Shows the current song and play state over the lock screen and forwards taps to MusicPlayer.
 * initViews lets the window show while locked, then fills the views by calling onMusicChanged and
 * setPlaying with the player's present state. Later changes arrive through the same two overrides,
 * which update the views and then pass the call to the base screen.
 */
package com.prisario.music.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MaskImageView;

import app.image.ImageLoader;
import app.music.helper.MusicPreferences;
import music.popup.LockPopup;
import player.MusicPlayer;
import util.StatusBarUtil;

/**
 * The player shown over the lock screen while the lock-screen setting is on: the song over its
 * blurred artwork, previous / play-pause / next, and a menu (LockPopup) with the lock-screen
 * setting and quit.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {

    private MaskImageView backgroundView;
    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseButton;

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        // Returns true when the lock-screen setting is off, and false while it is on.
        return !MusicPreferences.getInstance().isLockScreen();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // setShowWhenLocked exists from Android 8.1 (API 27); older versions use the window flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        backgroundView = view.findViewById(R.id.lock_background);
        // A translucent black mask dims the artwork behind the controls.
        backgroundView.setMaskColor(0x4D000000);
        titleView = view.findViewById(R.id.lock_title);
        artistView = view.findViewById(R.id.lock_artist);
        playPauseButton = view.findViewById(R.id.lock_play_pause);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.lock_previous).setOnClickListener(this);
        view.findViewById(R.id.lock_next).setOnClickListener(this);
        view.findViewById(R.id.lock_more).setOnClickListener(this);
        // Filled from the player now, because the callbacks only report later changes.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        setPlaying(MusicPlayer.getInstance().isPlaying());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_play_pause) {
            MusicPlayer.getInstance().playPause();
        } else if (id == R.id.lock_previous) {
            MusicPlayer.getInstance().previous();
        } else if (id == R.id.lock_next) {
            MusicPlayer.getInstance().next();
        } else if (id == R.id.lock_more) {
            // The menu is anchored at the tapped button.
            new LockPopup(this).show(v);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        ImageLoader.loadMusicBackground(backgroundView, music);
        super.onMusicChanged(music);
    }

    @Override
    public void setPlaying(boolean playing) {
        // The selected state carries the playing flag to the button.
        playPauseButton.setSelected(playing);
        super.setPlaying(playing);
    }
}
