/*
 * Lists every library song that is not yet in the playlist given in the "set" extra, and adds the
 * chosen songs to that playlist when the add button is tapped. loadInBackground builds the list
 * off the UI thread. onAction receives the selected songs from the ActivityEdit base and starts
 * the insert on AsyncRunner. It then closes the screen at once, so the toast and the player
 * refresh come after the screen is gone.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import data.AsyncRunner;
import data.MusicLibrary;
import player.MusicPlayer;
import util.ToastUtil;

/**
 * Picks songs of the library that are not yet in the playlist (extra "set") and adds them to it.
 */
public class ActivityMusicSelect extends ActivityEdit {

    public static void open(Activity activity, MusicSet musicSet) {
        Intent intent = new Intent(activity, ActivityMusicSelect.class);
        intent.putExtra("set", musicSet);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, MusicSet musicSet) {
        open(activity, musicSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected void bindActions(View view) {
        view.findViewById(R.id.music_select_add).setOnClickListener(this);
    }

    @Override
    protected Object loadInBackground(Object operation) {
        MusicLibrary library = MusicLibrary.getInstance();
        List<Music> musics = new ArrayList<>(library.getMusicList(MusicSet.ALL_SONGS));
        // Songs are matched by equals, so any song already in the set drops out. For example, 100
        // library songs with 30 of them in the set leave 70. Wrapping the set's songs in a HashSet
        // makes each contains check made by removeAll a hash lookup rather than a list scan.
        musics.removeAll(new HashSet<>(library.getMusicList(musicSet)));
        return musics;
    }

    @Override
    protected void onAction(View v, final List<Music> musics) {
        // The set id and the application context are read before the job starts. The background
        // job keeps the application context, which outlives this activity after finish().
        final int setId = musicSet.getId();
        final Context context = getApplicationContext();
        AsyncRunner.execute(() -> {
            int count = MusicLibrary.getInstance().insertMusics(musics, setId);
            ToastUtil.show(context, count > 0 ? R.string.succeed : R.string.failed);
            MusicPlayer.getInstance().refreshMusicSets();
            MusicPlayer.getInstance().refreshMusicList();
        });
        finish();
    }
}
