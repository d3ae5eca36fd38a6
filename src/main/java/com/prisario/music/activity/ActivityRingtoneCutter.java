/*
 * Extends the audio editor with a song picker and a ringtone step. Tapping the song row loads all
 * library songs in the background, then shows their titles in a list dialog on the UI thread. A
 * pick goes to setMusic. When the editor reports a save, a saved song is set as the ringtone
 * through RingtoneHelper.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.dialog.DialogManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.music.helper.DialogBuilders;
import app.music.helper.RingtoneHelper;
import data.AsyncRunner;
import data.MusicLibrary;
import dialog.ListDialog;
import util.ToastUtil;

/**
 * Ringtone cutter: the audio editor on a song chosen from the library (tap the song row); the
 * saved cut is set as the phone's ringtone.
 */
public class ActivityRingtoneCutter extends ActivityAudioEditor {

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(R.string.label_ringtone_cutter);
        songView.setText(R.string.ringtone_cutter_choose);
        songView.setOnClickListener(v -> AsyncRunner.execute(() -> {
            // The library read runs on AsyncRunner; only building the dialog returns to the UI
            // thread.
            List<Music> songs = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
            runOnUiThread(() -> chooseSong(songs));
        }));
    }

    private void chooseSong(final List<Music> songs) {
        ListDialog.ListDialogBuilder builder = DialogBuilders.createListBuilder(this);
        builder.title = getString(R.string.ringtone_cutter_choose);
        builder.items = new ArrayList<>();
        for (Music song : songs) {
            builder.items.add(song.getTitle());
        }
        // indexOf uses Music.equals and gives -1 when no song is loaded yet or the current one is
        // not in the list.
        builder.selectedIndex = songs.indexOf(music);
        builder.itemClickListener = (parent, view, position, id) -> {
            DialogManager.dismiss();
            // The dialog rows were added in the order of songs, so the clicked position indexes
            // songs directly.
            setMusic(songs.get(position));
        };
        ListDialog.show(this, builder);
    }

    @Override
    protected void onSaved(File file, Music music) {
        super.onSaved(file, music);
        // A non-null music means the save produced a library entry, which becomes the ringtone. A
        // file without an entry gets the failure toast, and a call with neither shows nothing.
        if (music != null) {
            RingtoneHelper.setRingtone(this, music);
        } else if (file != null) {
            ToastUtil.show(this, R.string.dlg_ringtone_failed);
        }
    }
}
