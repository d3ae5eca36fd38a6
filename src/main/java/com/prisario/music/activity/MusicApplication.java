package com.prisario.music.activity;

import android.app.Application;

import com.lb.library.ApplicationHolder;

import data.MusicLibrary;
import player.MusicPlayer;
import theme.ThemeManager;
import util.AppContext;

/**
 * The application: makes the context reachable for the helpers that read it at once, prepares
 * the saved theme and creates the library and the player.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        ApplicationHolder.getInstance().init(this);
        ThemeManager.getInstance().getCurrentTheme();
        MusicLibrary.getInstance();
        MusicPlayer.getInstance();
    }
}
