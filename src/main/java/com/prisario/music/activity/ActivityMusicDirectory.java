/*
 * Browses the whole library as a folder tree built only from the songs' paths. One background load
 * fetches all songs. onLoadFinished takes as root the deepest folder shared by every song's parent
 * and calls showFolder. showFolder fills entries with subfolder paths, counted in folderCounts,
 * followed by the folder's own songs in folderSongs. Rows, Back and the toolbar arrow all go
 * through showFolder. A LibraryChangedEvent loads the songs again and keeps the folder shown when
 * it still lies under the new root.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.image.ImageLoader;
import app.image.MusicIconRes;
import app.music.helper.MusicSetHelper;
import app.ui.EmptyViewHelper;
import data.MusicLibrary;
import event.LibraryChangedEvent;
import player.MusicPlayer;
import theme.ThemeManager;
import util.StatusBarUtil;

/**
 * Folder browser of the library: it opens at the deepest folder holding all songs and lists the
 * subfolders (with their song counts) and then the songs of the folder shown. A folder opens on a
 * tap, Back goes up, and a song plays with the songs of its folder as the queue.
 */
public class ActivityMusicDirectory extends BaseActivity {

    /**
     * Mixed rows: String folder paths first, then Music songs; EntryHolder tells them apart by
     * type.
     */
    private final List<Object> entries = new ArrayList<>();
    /**
     * Maps a subfolder path to the number of songs anywhere below it; keys compare ignoring case,
     * so the folder rows come sorted that way.
     */
    private final Map<String, Integer> folderCounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Songs directly in the folder shown, in library order; also the queue a tapped song plays
     * with.
     */
    private final List<Music> folderSongs = new ArrayList<>();
    private List<Music> allMusics = Collections.emptyList();
    private String rootPath;
    private String currentPath;
    private Toolbar toolbar;
    private EntryAdapter adapter;
    private EmptyViewHelper emptyView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EntryAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object operation) {
        return MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object operation, Object result) {
        allMusics = (List<Music>) result;
        rootPath = null;
        for (Music music : allMusics) {
            String folder = parentOf(music.getPath());
            // Example: songs /a/b/x.mp3 and /a/c/y.mp3 have parents /a/b and /a/c, whose common
            // folder is /a.
            rootPath = rootPath == null ? folder : commonFolder(rootPath, folder);
        }
        if (rootPath == null) {
            // An empty library yields no folder, so the root becomes "/".
            rootPath = "/";
        }
        // After a reload the folder shown stays, if it is still inside the library.
        showFolder(currentPath != null && isInside(currentPath, rootPath) ? currentPath : rootPath);
    }

    private static String parentOf(String path) {
        // A null path, or one whose only slash is the first character (such as /x.mp3), gives "/";
        // otherwise the result is everything before the last slash.
        int slash = path == null ? -1 : path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static boolean isInside(String path, String folder) {
        // The added slash keeps /ab from counting as inside /a; every absolute path is inside "/".
        return path.equals(folder) || path.startsWith(folder.equals("/") ? "/" : folder + "/");
    }

    private static String commonFolder(String a, String b) {
        // Moves a up one level at a time until b lies under it, stopping at "/". Example: with a =
        // /a/b and b = /a/c, /a/c is not under /a/b, so a becomes /a, which holds it.
        while (!isInside(b, a) && !a.equals("/")) {
            a = parentOf(a);
        }
        return a;
    }

    /**
     * Lists the folder's subfolders, which hold songs somewhere below, then its own songs.
     */
    private void showFolder(String path) {
        currentPath = path;
        folderCounts.clear();
        folderSongs.clear();
        // The root "/" already ends with a slash, so no second one is added.
        String prefix = path.equals("/") ? "/" : path + "/";
        for (Music music : allMusics) {
            String songPath = music.getPath();
            // Songs without a path, or outside this folder, are left out.
            if (songPath == null || !songPath.startsWith(prefix)) {
                continue;
            }
            // Example: at /a, /a/y.mp3 has no slash after the prefix and is a song here;
            // /a/b/c/x.mp3 has one, so it adds one to the count of /a/b.
            int slash = songPath.indexOf('/', prefix.length());
            if (slash < 0) {
                folderSongs.add(music);
            } else {
                String child = songPath.substring(0, slash);
                Integer count = folderCounts.get(child);
                folderCounts.put(child, count == null ? 1 : count + 1);
            }
        }
        // Folders go before songs, which is the order the rows show.
        entries.clear();
        entries.addAll(folderCounts.keySet());
        entries.addAll(folderSongs);
        toolbar.setSubtitle(path);
        adapter.notifyDataSetChanged();
        if (entries.isEmpty()) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from the root, or before the first load has set the paths;
        // anywhere else it goes up one folder.
        if (currentPath != null && rootPath != null && !currentPath.equals(rootPath)) {
            showFolder(parentOf(currentPath));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof LibraryChangedEvent) {
            startLoad();
        }
    }

    private class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.fragment_album_list_item, parent, false);
            // The row's menu button is hidden, since folders and songs here have no menu.
            view.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            ThemeManager.getInstance().applyTheme(view);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            holder.bind(entries.get(position));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    /**
     * A subfolder (its path) or a song.
     */
    private class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView artView;
        private final TextView titleView;
        private final TextView detailView;
        private Object entry;

        EntryHolder(View itemView) {
            super(itemView);
            artView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            detailView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(Object entry) {
            this.entry = entry;
            if (entry instanceof Music) {
                Music music = (Music) entry;
                ImageLoader.loadMusicItemArt(artView, music, 0);
                titleView.setText(music.getTitle());
                detailView.setText(music.getArtist());
            } else {
                String folder = (String) entry;
                ImageLoader.loadPlaceholder(artView, MusicIconRes.getDefaultFolderIcon());
                // Only the last path segment is shown as the folder's title.
                titleView.setText(folder.substring(folder.lastIndexOf('/') + 1));
                // The count comes from the same map the folder rows were built from, so every
                // folder row finds its entry.
                detailView.setText(MusicSetHelper.getSongCountText(folderCounts.get(folder)));
            }
        }

        @Override
        public void onClick(View v) {
            if (entry instanceof Music) {
                // Plays a copy of the folder's songs, because showFolder clears folderSongs on the
                // next navigation; the index is the tapped song's position in that list.
                MusicPlayer.getInstance().play(new ArrayList<>(folderSongs), folderSongs.indexOf(entry));
            } else {
                // A folder row opens that folder.
                showFolder((String) entry);
            }
        }
    }
}
