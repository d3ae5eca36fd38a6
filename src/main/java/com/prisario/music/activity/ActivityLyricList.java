/*
 * Lists the lyric files a local search finds for one song, and lets the user choose, rename or
 * delete one, or open ActivityLrcBrowser. initViews wires the toolbar's single menu item to the
 * browser and starts a load. loadInBackground runs LyricSearcher.searchLocal, and onLoadFinished
 * hands the files to FileAdapter with the song's lyric path as the ticked row. onLyricPathChanged
 * patches the list in place after a rename or delete, and a MusicEvent for the same song id
 * reloads it.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.LyricFileDialog;
import g4.LyricSearcher;
import g4.SearchResult;
import i4.LyricItem;
import lyric.MusicEvent;
import p5.LyricManager;
import theme.ThemeManager;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * The lyric files found on the device for one song. A tap makes a file the song's lyric, a long
 * press offers rename and delete, and "Browse" picks a file from any folder.
 */
public class ActivityLyricList extends BaseActivity {

    private Music music;
    private FileAdapter adapter;
    private View emptyView;

    public static void open(Activity activity, Music music) {
        activity.startActivity(new Intent(activity, ActivityLyricList.class).putExtra("music", music));
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        // True exactly when no song was passed in the "music" extra.
        return music == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_lyric_files);
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.getMenu().add(R.string.setting_lyric_browse).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The toolbar holds only the Browse item, so every menu click opens the browser.
        toolbar.setOnMenuItemClickListener(item -> {
            ActivityLrcBrowser.open(this, music);
            return true;
        });
        emptyView = view.findViewById(R.id.lyric_list_empty);
        adapter = new FileAdapter(this::chooseFile, file -> showFileDialog(this, file));
        RecyclerView list = view.findViewById(R.id.lyric_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object operation) {
        List<File> files = new ArrayList<>();
        // Only the found paths are kept; each becomes a File row.
        for (SearchResult<LyricItem> result : LyricSearcher.searchLocal(music)) {
            files.add(new File(result.getPath()));
        }
        return files;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object operation, Object result) {
        adapter.setFiles((List<File>) result, music.getLyricPath());
        // The empty view shows when the search found nothing.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void chooseFile(File file) {
        LyricManager.setLyricPath(music, file.getPath());
        ToastUtil.show(this, R.string.succeed);
        finish();
    }

    /**
     * Rename / delete menu of one lyric file (LyricFileDialog); the open lyric screens hear the
     * outcome.
     */
    static void showFileDialog(BaseActivity activity, File file) {
        LyricFileDialog.newInstance(new LyricFile(file.getPath())).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * A lyric file was renamed ({@code newPath}) or deleted (null).
     */
    public void onLyricPathChanged(String oldPath, String newPath) {
        // If the song's own lyric was renamed, the song follows it to the new path; if it was
        // deleted, the song's lyric path becomes null.
        if (oldPath != null && oldPath.equals(music.getLyricPath())) {
            music.setLyricPath(newPath);
        }
        // Passes the possibly updated path so the tick moves with a rename or disappears with a
        // delete.
        adapter.replace(oldPath, newPath, music.getLyricPath());
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The song's lyric file was changed elsewhere (e.g. picked in the browser): the list is read
     * again.
     */
    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicEvent && ((MusicEvent) event).getMusic() != null
                && ((MusicEvent) event).getMusic().getId() == music.getId()) {
            // The lyric path is copied before the reload so the new list ticks the right file.
            music.setLyricPath(((MusicEvent) event).getMusic().getLyricPath());
            startLoad();
        }
    }

    /**
     * Rows of lyric files and, in the browser, folders. The song's current lyric file is ticked;
     * a long press on a file (not a folder) goes to the second listener.
     */
    static final class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {
        private final Consumer<File> clickListener;
        private final Consumer<File> longClickListener;
        private final List<File> files = new ArrayList<>();
        /**
         * Path of the ticked row, compared to each row's path as an exact string.
         */
        private String checkedPath;
        /** The row that leads to the parent folder, shown as "..". */
        File upDir;

        FileAdapter(Consumer<File> clickListener, Consumer<File> longClickListener) {
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
        }

        void setFiles(List<File> list, String checked) {
            files.clear();
            files.addAll(list);
            checkedPath = checked;
            notifyDataSetChanged();
        }

        /** Gives the row of {@code oldPath} the new path, or removes it when that is null. */
        void replace(String oldPath, String newPath, String checked) {
            // Only the first row with that path changes, and the loop stops there. A null oldPath
            // matches no row, so then only the tick is updated.
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getPath().equals(oldPath)) {
                    if (newPath == null) {
                        files.remove(i);
                    } else {
                        files.set(i, new File(newPath));
                    }
                    break;
                }
            }
            checkedPath = checked;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated from the parent's context, so the adapter needs no activity of its own.
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_lyric_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(files.get(position));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private final ImageView iconView;
            private final TextView titleView;
            private final TextView pathView;
            private final View checkView;
            private File file;

            Holder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.lyric_item_icon);
                titleView = itemView.findViewById(R.id.lyric_item_title);
                pathView = itemView.findViewById(R.id.lyric_item_path);
                checkView = itemView.findViewById(R.id.lyric_item_check);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            void bind(File file) {
                this.file = file;
                // Folders get the folder icon and no path line; files show their parent folder as
                // the path.
                boolean folder = file.isDirectory();
                iconView.setImageResource(folder ? R.drawable.vector_default_folder : R.drawable.vector_default_lrc);
                // upDir stays null in the list screen, so only the browser shows a ".." row.
                titleView.setText(file.equals(upDir) ? ".." : file.getName());
                pathView.setText(file.getParent());
                pathView.setVisibility(folder ? View.GONE : View.VISIBLE);
                // The tick shows only on the row whose path equals checkedPath.
                checkView.setVisibility(file.getPath().equals(checkedPath) ? View.VISIBLE : View.GONE);
                ThemeManager.getInstance().applyTheme(itemView);
            }

            @Override
            public void onClick(View v) {
                // The row may be a folder or a file; the screen's listener decides what a tap
                // means.
                clickListener.accept(file);
            }

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves a long press on a folder unconsumed, so folders get no
                // file menu.
                if (file.isDirectory()) {
                    return false;
                }
                longClickListener.accept(file);
                return true;
            }
        }
    }
}
