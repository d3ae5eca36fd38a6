/*
 * Runs once per process before any screen. onCreate sets up the context holders and then touches
 * the singletons, so their setup happens now rather than on first use. It registers the widget
 * updater as a player callback and one receiver for screen-off and Bluetooth A2DP connection
 * changes.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lb.library.ApplicationHolder;

import app.music.helper.MusicPreferences;
import app.widget.MusicWidgetProvider;
import bluetooth.BluetoothLyricManager;
import data.MusicLibrary;
import desklyric.DeskLyricManager;
import player.MusicPlayer;
import player.ShakeManager;
import statusbar.StatusBarLyricManager;
import theme.ThemeManager;
import util.AppContext;

/**
 * The application: makes the context reachable for the helpers that read it at once, prepares
 * the saved theme and creates the library, the player (telling it to redraw the home-screen
 * widgets) and the lyric and shake managers. While it
 * runs, a Bluetooth audio device connecting starts playback ("Play when Bluetooth connects"), and
 * the screen going off while music plays opens the lock screen (its setting on).
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // These two come first because the singletons below may read the context when they are
        // created.
        AppContext.getInstance().init(this);
        ApplicationHolder.getInstance().init(this);
        // Called only for its side effect; the returned theme is not used.
        ThemeManager.getInstance().getCurrentTheme();
        MusicLibrary.getInstance();
        MusicPlayer.getInstance().addCallback(MusicWidgetProvider.UPDATER);
        // These restore their saved on/off state when first asked for.
        DeskLyricManager.getInstance();
        StatusBarLyricManager.getInstance();
        BluetoothLyricManager.getInstance();
        ShakeManager.getInstance();
        // Screen-off is only delivered to receivers registered at run time, which is why this is
        // registered in code.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MusicPlayer player = MusicPlayer.getInstance();
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (player.isPlaying() && MusicPreferences.getInstance().isLockScreen()) {
                        // The application context is not an activity, so the lock screen must be
                        // started in a new task.
                        startActivity(new Intent(context, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED
                        && MusicPreferences.getInstance().isBluetoothAutoStart() && !player.isPlaying()) {
                    // EXTRA_STATE defaults to -1, so an intent without it never counts as
                    // connected. playPause only runs when nothing is playing, so here it always
                    // starts playback.
                    player.playPause();
                }
            }
        }, filter);
    }
}
