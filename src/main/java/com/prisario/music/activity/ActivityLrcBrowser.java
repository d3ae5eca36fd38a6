/*
 * Lets the user walk the file system and pick an .lrc file for one song. The song comes in as the
 * "music" extra, and initViews starts in the song's folder. refresh lists the current folder into
 * a FileAdapter shared with ActivityLyricList. Tapping a folder row, including the way up, changes
 * folder and calls refresh again; tapping a file stores it as the song's lyric path and closes the
 * screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import p5.LyricManager;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Folder browser for .lrc files, opened from the lyric file list of a song. Picking a file makes
 * it the song's lyric; a long press on a file offers rename and delete.
 */
public class ActivityLrcBrowser extends BaseActivity {

    private Music music;
    private File folder;
    private Toolbar toolbar;
    private ActivityLyricList.FileAdapter adapter;

    public static void open(Activity activity, Music music) {
        activity.startActivity(new Intent(activity, ActivityLrcBrowser.class).putExtra("music", music));
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        // True exactly when no song was passed.
        return music == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_lrc_browser);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        adapter = new ActivityLyricList.FileAdapter(this::onFileClick,
                file -> ActivityLyricList.showFileDialog(this, file));
        RecyclerView list = view.findViewById(R.id.lyric_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Starts in the song's folder.
        File songFolder = TextUtils.isEmpty(music.getPath()) ? null : new File(music.getPath()).getParentFile();
        folder = songFolder != null && songFolder.isDirectory() ? songFolder : Environment.getExternalStorageDirectory();
        refresh();
    }

    /**
     * Lists the current folder again: the way up, the sub-folders (not hidden ones), then the .lrc
     * files, each by name.
     */
    public void refresh() {
        List<File> folders = new ArrayList<>();
        List<File> lyrics = new ArrayList<>();
        // listFiles gives null when the folder cannot be read; the list then holds only the way
        // up, if any.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.getName().startsWith(".")) {
                    folders.add(child);
                } else if (child.isFile() && child.getName().toLowerCase(Locale.ROOT).endsWith(".lrc")) {
                    lyrics.add(child);
                }
            }
        }
        // File order compares paths, and here they all share the folder prefix, so both lists come
        // out sorted by name.
        Collections.sort(folders);
        Collections.sort(lyrics);
        List<File> files = new ArrayList<>();
        File parent = folder.getParentFile();
        // The up row appears only when the parent exists and can be read; upDir is also how the
        // adapter knows to title that row "..".
        adapter.upDir = parent != null && parent.canRead() ? parent : null;
        if (adapter.upDir != null) {
            files.add(parent);
        }
        files.addAll(folders);
        files.addAll(lyrics);
        toolbar.setSubtitle(folder.getPath());
        // The song's current lyric path decides which file row is ticked.
        adapter.setFiles(files, music.getLyricPath());
    }

    private void onFileClick(File file) {
        // The up row is a directory too, so it takes this branch.
        if (file.isDirectory()) {
            folder = file;
            refresh();
        } else {
            LyricManager.setLyricPath(music, file.getPath());
            ToastUtil.show(this, R.string.succeed);
            finish();
        }
    }
}
