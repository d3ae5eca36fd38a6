/*
 * Edits tags either for one song (extra "music") or for every song of a set (extra "set"). When
 * both extras are present, the single song takes precedence everywhere. initViews fills the fields
 * from the song, or hides the title and prefills artist or album from the set's name. save trims
 * the fields and applies them on a background thread through MusicLibrary.updateMusic. Then, on
 * the UI thread, it refreshes the player's queue, posts LibraryChangedEvent, reports the combined
 * result and closes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.Collections;
import java.util.List;

import app.music.helper.MusicSetHelper;
import data.AsyncRunner;
import data.MusicLibrary;
import event.LibraryChangedEvent;
import player.MusicPlayer;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Tag editor: the title, artist and album of one song, or the artist and album of every song of
 * an artist, album or genre (an empty field keeps each song's value). The tags are stored in the
 * library and written to MediaStore.
 */
public class ActivityEditTags extends BaseActivity {

    private Music music;
    private MusicSet musicSet;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;

    public static void open(Activity activity, Music music) {
        activity.startActivity(new Intent(activity, ActivityEditTags.class).putExtra("music", music));
    }

    public static void start(Activity activity, MusicSet musicSet) {
        activity.startActivity(new Intent(activity, ActivityEditTags.class).putExtra("set", musicSet));
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        musicSet = getIntent().getParcelableExtra("set");
        // Ends the screen only when neither extra is given.
        return music == null && musicSet == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_edit_tags);
        // The subtitle names the song or the set being edited.
        toolbar.setSubtitle(music != null ? music.getTitle() : MusicSetHelper.getDisplayPath(musicSet));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.getMenu().add(R.string.setting_tag_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        titleEdit = view.findViewById(R.id.edit_tags_title);
        artistEdit = view.findViewById(R.id.edit_tags_artist);
        albumEdit = view.findViewById(R.id.edit_tags_album);
        if (music != null) {
            titleEdit.setText(music.getTitle());
            artistEdit.setText(music.getArtist());
            albumEdit.setText(music.getAlbum());
        } else {
            view.findViewById(R.id.edit_tags_title_label).setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            artistEdit.setHint(R.string.setting_tag_keep_hint);
            albumEdit.setHint(R.string.setting_tag_keep_hint);
            // Only an artist or album set has a name that matches a field. For other sets, such as
            // a genre, both fields start empty so every song keeps its values unless something is
            // typed.
            if (musicSet.getId() == MusicSet.ARTIST) {
                artistEdit.setText(musicSet.getName());
            } else if (musicSet.getId() == MusicSet.ALBUM) {
                albumEdit.setText(musicSet.getName());
            }
        }
    }

    private void save() {
        final String title = titleEdit.getText().toString().trim();
        final String artist = artistEdit.getText().toString().trim();
        final String album = albumEdit.getText().toString().trim();
        // A single song needs a non-empty title. Set mode has no title field to check.
        if (music != null && title.isEmpty()) {
            ToastUtil.show(this, R.string.input_error);
            return;
        }
        AsyncRunner.execute(() -> {
            // Fetched on the background thread: one song in song mode, otherwise every song of the
            // set.
            List<Music> musics = music != null ? Collections.singletonList(music)
                    : MusicLibrary.getInstance().getMusicList(musicSet);
            boolean done = true;
            for (Music song : musics) {
                // The title is written only in song mode. Songs of a set keep their own titles.
                if (music != null) {
                    song.setTitle(title);
                }
                // An empty field keeps each song's value. For example, typing "X" as the artist
                // and leaving the album empty changes only the artist.
                if (!artist.isEmpty()) {
                    song.setArtist(artist);
                }
                if (!album.isEmpty()) {
                    song.setAlbum(album);
                }
                // &= does not short-circuit, so every song is still updated after a failure. A
                // single false makes the whole save report failure.
                done &= MusicLibrary.getInstance().updateMusic(song, true);
            }
            final boolean succeeded = done;
            runOnUiThread(() -> {
                // The queue takes the new tags and the lists reload.
                MusicPlayer.getInstance().refreshMusicList();
                MusicPlayer.getInstance().post(new LibraryChangedEvent());
                ToastUtil.show(getApplicationContext(), succeeded ? R.string.succeed : R.string.failed);
                // The toast uses the application context, so it is not tied to this closing
                // screen.
                finish();
            });
        });
    }
}
