/*
 * Adds songs to a playlist picked from a list. The songs come from one of three sources given at
 * launch: one song ("music"), a set whose songs are read from the library ("set"), or a list
 * parked in DataHolder under a key passed as "listKey". addTo prefers the list, then the song,
 * then the set. Playlists are loaded in the background and shown below a fixed first row that
 * opens the create dialog. reloadData loads them again, so a new playlist appears in the list.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.DataHolder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.PlaylistDialog;
import app.image.ImageLoader;
import app.music.helper.MusicSetHelper;
import data.AsyncRunner;
import data.MusicLibrary;
import player.MusicPlayer;
import theme.ThemeManager;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * "Add to playlist": lists the favourites and the user playlists under a "new playlist" row. A tap
 * on a playlist adds the song, the songs of the set, or the list the screen was opened with, then
 * closes the screen.
 */
public class ActivityPlaylistSelect extends BaseActivity {

    /**
     * Intent extra that holds the DataHolder key, not the songs themselves.
     */
    private static final String KEY_LIST = "listKey";

    private Music music;
    private MusicSet musicSet;
    private String listKey;
    private final List<MusicSet> playlists = new ArrayList<>();
    private PlaylistAdapter adapter;

    public static void open(Activity activity, Music music) {
        activity.startActivity(new Intent(activity, ActivityPlaylistSelect.class).putExtra("music", music));
    }

    public static void openForMusic(Activity activity, Music music) {
        open(activity, music);
    }

    public static void start(Activity activity, MusicSet musicSet) {
        activity.startActivity(new Intent(activity, ActivityPlaylistSelect.class).putExtra("set", musicSet));
    }

    public static void openForMusicSet(Activity activity, MusicSet musicSet) {
        start(activity, musicSet);
    }

    /**
     * The songs are handed over in memory, as a whole queue may be too big for an intent. The int
     * the queue screen passes (0) is not needed here.
     */
    public static void start(Context context, List<Music> musics, int from) {
        // Appending System.nanoTime to the class name gives each launch its own entry. The list is
        // copied, so later changes the caller makes do not change what gets added.
        String key = ActivityPlaylistSelect.class.getName() + System.nanoTime();
        DataHolder.put(key, new ArrayList<>(musics));
        context.startActivity(new Intent(context, ActivityPlaylistSelect.class).putExtra(KEY_LIST, key));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_select;
    }

    /**
     * Finishes when nothing to add was given, or when the in-memory list is gone (process death).
     */
    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        musicSet = getIntent().getParcelableExtra("set");
        listKey = getIntent().getStringExtra(KEY_LIST);
        // A key whose entry cannot be found counts the same as no key.
        boolean noList = listKey == null || DataHolder.get(listKey, false) == null;
        // A true result finishes the screen. Here that happens only when all three sources are
        // absent; otherwise the base decides. For example, a launch with a song and no key gives
        // noList true but a non-null music, so the base result is used.
        return (music == null && musicSet == null && noList) || super.readIntentExtras(savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter();
        recyclerView.setAdapter(adapter);
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object operation) {
        return MusicLibrary.getInstance().getMusicSets(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object operation, Object result) {
        // The whole list is replaced on every load, so the rows reflect the latest library state.
        playlists.clear();
        playlists.addAll((List<MusicSet>) result);
        adapter.notifyDataSetChanged();
    }

    /**
     * A playlist was created (or changed) meanwhile.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        startLoad();
    }

    @Override
    protected void onDestroy() {
        // DataHolder.get(key, true) is called only when the screen is really finishing. A
        // configuration change therefore leaves the entry in place for the recreated screen.
        if (isFinishing() && listKey != null) {
            DataHolder.get(listKey, true);
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private void addTo(final MusicSet playlist) {
        final Context context = getApplicationContext();
        // The parked list is read on the UI thread. The job then takes the first source present:
        // the list, the single song wrapped as a one-element list, or the set's songs read from
        // the library.
        final List<Music> list = listKey != null ? (List<Music>) DataHolder.get(listKey, false) : null;
        AsyncRunner.execute(() -> {
            List<Music> musics = list != null ? list
                    : music != null ? Collections.singletonList(music) : MusicLibrary.getInstance().getMusicList(musicSet);
            // count is what insertMusics returns. Zero gives the "none added" message with the
            // playlist name; otherwise the count and the name are shown.
            int count = MusicLibrary.getInstance().insertMusics(musics, playlist.getId());
            ToastUtil.showText(context, count > 0 ? context.getString(R.string.playlist_add_count, count, playlist.getName())
                    : context.getString(R.string.playlist_add_none, playlist.getName()));
            MusicPlayer.getInstance().refreshMusicSets();
            // The player's song list is refreshed as well as its sets only when the target is the
            // favourites playlist.
            if (playlist.getId() == MusicSet.FAVORITE) {
                MusicPlayer.getInstance().refreshMusicList();
            }
        });
        // The screen closes without waiting for the insert; the outcome appears later as a toast.
        finish();
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.fragment_album_list_item, parent, false);
            view.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            ThemeManager.getInstance().applyTheme(view);
            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            // Position 0 is the "new playlist" row, bound with null, and row n shows playlists[n -
            // 1]. For example, 3 playlists give 4 rows, and row 2 shows playlists.get(1).
            holder.bind(position == 0 ? null : playlists.get(position - 1));
        }

        @Override
        public int getItemCount() {
            // One more than the playlist count, so the create row still shows when there are no
            // playlists.
            return playlists.size() + 1;
        }
    }

    /**
     * A playlist row, or with no set the "new playlist" row.
     */
    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView artView;
        private final TextView titleView;
        private final TextView detailView;
        /**
         * Null marks the create row, and onClick branches on it.
         */
        private MusicSet playlist;

        PlaylistHolder(View itemView) {
            super(itemView);
            artView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            detailView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet playlist) {
            this.playlist = playlist;
            // Holders are recycled between the two kinds of row, so the detail line is hidden here
            // and made visible again in the other branch.
            if (playlist == null) {
                ImageLoader.loadPlaceholder(artView, R.drawable.ui_add);
                titleView.setText(R.string.new_list);
                detailView.setVisibility(View.GONE);
            } else {
                ImageLoader.loadSetItemArt(artView, playlist, 0);
                titleView.setText(playlist.getName());
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(MusicSetHelper.getSongCountText(playlist.getMusicCount()));
            }
        }

        @Override
        public void onClick(View v) {
            if (playlist == null) {
                // The songs are not added here. The new playlist shows once the list reloads, and
                // a tap on it then adds them.
                PlaylistDialog.newInstance(PlaylistDialog.MODE_CREATE).show(getSupportFragmentManager(), null);
            } else {
                addTo(playlist);
            }
        }
    }
}
