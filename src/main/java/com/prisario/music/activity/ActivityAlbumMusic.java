/*
 * Builds the detail screen of one music set from two fragments: the set's page and the bottom play
 * bar. Every static entry point ends in open, which puts the set and the app-wall flag into the
 * intent. readIntentExtras reads them back and asks the screen to finish when the set is missing.
 * initViews adds the fragments only on a first creation, then sets the screen title from the set.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.fragment.AlbumMusicFragment;
import app.fragment.MainControlFragment;
import app.music.helper.MusicSetHelper;

/**
 * Detail screen of one music set (album, artist, playlist, ...): AlbumMusicFragment, which has
 * its own toolbar and song list, above the bottom play bar.
 */
public class ActivityAlbumMusic extends BaseActivity {

    /**
     * Intent extra keys. open writes both and readIntentExtras reads both, so the two must stay in
     * step.
     */
    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";
    private static final String KEY_SHOW_APPWALL = "KEY_SHOW_APPWALL";

    private MusicSet musicSet;
    private boolean showAppWall;

    public static void open(Context context, MusicSet musicSet, boolean showAppWall) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra(KEY_MUSIC_SET, musicSet);
        intent.putExtra(KEY_SHOW_APPWALL, showAppWall);
        context.startActivity(intent);
    }

    /**
     * The last flag is false at every caller and this screen has nothing that depends on it.
     */
    public static void open(Context context, MusicSet musicSet, boolean showAppWall, boolean flag) {
        open(context, musicSet, showAppWall);
    }

    /**
     * Same as open, with the same extras.
     */
    public static void start(Context context, MusicSet musicSet, boolean showAppWall) {
        open(context, musicSet, showAppWall);
    }

    public static void start(Context context, MusicSet musicSet, boolean showAppWall, boolean flag) {
        open(context, musicSet, showAppWall);
    }

    /**
     * Opened from the player page (e.g. the playing song's artist).
     */
    public static void openDetail(Context context, MusicSet musicSet, boolean showAppWall, boolean flag) {
        open(context, musicSet, showAppWall);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    /**
     * Without a set there is nothing to show, so the screen finishes.
     */
    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra(KEY_MUSIC_SET);
        showAppWall = getIntent().getBooleanExtra(KEY_SHOW_APPWALL, false);
        // A null set short-circuits to true before the base class is asked; otherwise the base
        // class's answer decides.
        return musicSet == null || super.readIntentExtras(savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // On a restore the fragment manager brings both fragments back under their tags, so
        // replacing them again would make fresh copies and lose their state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumMusicFragment.newInstance(musicSet, showAppWall), AlbumMusicFragment.class.getSimpleName())
                    .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .commit();
        }
        // Runs on restores too, so the title and refreshState are applied every time the screen is
        // built.
        updateTitle();
    }

    /**
     * The fragment draws the visible title; the screen's own title (recent apps, accessibility)
     * follows the set name. The set's page is ready by then, so it takes the floating button.
     */
    @Override
    public void updateTitle() {
        setTitle(MusicSetHelper.getDisplayPath(musicSet));
        refreshState();
    }
}
