/*
 * Keeps a live preview of the home-screen widget and offers to pin it. showPreview rebuilds the
 * preview from MusicWidgetProvider.createViews whenever the base screen reports a song or
 * play-state change. addToHomeScreen asks AppWidgetManager to pin the provider.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import app.widget.MusicWidgetProvider;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import util.StatusBarUtil;
import util.ToastUtil;

/**
 * The home-screen widget: shows it as it looks now (its buttons work here too) and asks the home
 * screen to add it.
 */
public class ActivityWidget extends BaseActivity {

    private ViewGroup preview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.label_widget);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        preview = view.findViewById(R.id.widget_preview);
        showPreview();
        view.findViewById(R.id.widget_add).setOnClickListener(v -> addToHomeScreen());
    }

    /** Inflated as the home screen does, without this screen's AppCompat views. */
    private void showPreview() {
        // Cleared first so each rebuild leaves exactly one widget in the preview.
        preview.removeAllViews();
        preview.addView(MusicWidgetProvider.createViews(this).apply(getApplicationContext(), preview));
    }

    @Override
    public void onMusicChanged(Music music) {
        // The base handling runs first, then the preview is rebuilt to show the new song.
        super.onMusicChanged(music);
        showPreview();
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        // Rebuilt so the preview's play button shows the new state.
        showPreview();
    }

    private void addToHomeScreen() {
        ComponentName provider = new ComponentName(this, MusicWidgetProvider.class);
        // Pinning exists from Android 8.0 (API 26), and the short-circuit skips the call below
        // that. A launcher that refuses returns false, so both cases show the toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !AppWidgetManager.getInstance(this).requestPinAppWidget(provider, null, null)) {
            ToastUtil.show(this, R.string.widget_pin_unsupported);
        }
    }
}
