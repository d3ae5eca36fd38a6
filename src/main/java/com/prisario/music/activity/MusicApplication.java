package com.prisario.music.activity;

import android.app.Application;

import com.lb.library.ApplicationHolder;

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
 * widgets) and the lyric and shake managers.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        ApplicationHolder.getInstance().init(this);
        ThemeManager.getInstance().getCurrentTheme();
        MusicLibrary.getInstance();
        MusicPlayer.getInstance().addCallback(MusicWidgetProvider.UPDATER);
        // These restore their saved on/off state when first asked for.
        DeskLyricManager.getInstance();
        StatusBarLyricManager.getInstance();
        BluetoothLyricManager.getInstance();
        ShakeManager.getInstance();
    }
}
