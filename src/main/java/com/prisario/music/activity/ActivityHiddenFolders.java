/*
 * Lists the folders the library marks hidden and lets the user unhide one. initViews sets up the
 * list and calls startLoad, whose background step reads MusicLibrary's hidden-folder set;
 * onLoadFinished then replaces the rows with the result. Unhiding runs in the background after a
 * confirmation dialog and ends by posting a LibraryChangedEvent. onEvent answers any such event
 * with a new load, which is how the unhidden folder leaves the list.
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
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.image.MusicIconRes;
import app.music.helper.DialogBuilders;
import app.music.helper.MusicSetHelper;
import app.ui.EmptyViewHelper;
import data.AsyncRunner;
import data.MusicLibrary;
import dialog.ConfirmDialog;
import event.LibraryChangedEvent;
import player.MusicPlayer;
import theme.ThemeManager;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * The folders the user hid, with their paths and song counts. The button of a row (after a
 * confirmation) shows the folder's songs in the library again.
 */
public class ActivityHiddenFolders extends BaseActivity {

    /**
     * Rows of the adapter, replaced whole on each load result.
     */
    private final List<MusicSet> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private EmptyViewHelper emptyView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);
        // Shows the empty text in place of the list while no folder is hidden.
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.hidden_folders_empty));
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object operation) {
        // Runs off the main thread; the returned list arrives as result in onLoadFinished.
        return MusicLibrary.getInstance().getSets(MusicSet.HIDDEN_FOLDERS);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object operation, Object result) {
        // Cleared before adding so a reload never duplicates rows.
        folders.clear();
        folders.addAll((List<MusicSet>) result);
        adapter.notifyDataSetChanged();
        if (folders.isEmpty()) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof LibraryChangedEvent) {
            startLoad();
        }
    }

    private void confirmUnhide(final MusicSet folder) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(this);
        builder.title = getString(R.string.unhide_folder);
        builder.message = folder.getPath();
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // The application context is captured so the background work keeps no reference to
            // this activity and can still show its toast after the screen is gone.
            final Context context = getApplicationContext();
            // The library write, the player's list refresh and the event run in this order off the
            // main thread. The event comes last so the reload it triggers in onEvent sees the
            // folder already unhidden.
            AsyncRunner.execute(() -> {
                MusicLibrary.getInstance().setHidden(folder, false);
                ToastUtil.show(context, R.string.succeed);
                MusicPlayer.getInstance().refreshMusicList();
                MusicPlayer.getInstance().post(new LibraryChangedEvent());
            });
        };
        ConfirmDialog.show(this, builder);
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.fragment_folder_list_item, parent, false);
            // Themed once when the row is created; the row is then reused for other folders.
            ThemeManager.getInstance().applyTheme(view);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            holder.bind(folders.get(position));
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView pathView;
        private final TextView countView;
        private MusicSet folder;

        FolderHolder(View itemView) {
            super(itemView);
            ((ImageView) itemView.findViewById(R.id.music_item_album)).setImageResource(MusicIconRes.getHiddenFolderIconRes(false));
            titleView = itemView.findViewById(R.id.music_item_title);
            // In the reused list-item layout, the artist view shows the folder path and the
            // description view shows the song count.
            pathView = itemView.findViewById(R.id.music_item_artist);
            countView = itemView.findViewById(R.id.music_item_des);
            // The row's menu button becomes the unhide button, handled by this holder's onClick.
            ImageView unhideButton = itemView.findViewById(R.id.music_item_menu);
            unhideButton.setImageResource(R.drawable.ui_close);
            unhideButton.setContentDescription(getString(R.string.unhide_folder));
            unhideButton.setOnClickListener(this);
        }

        void bind(MusicSet folder) {
            // Kept so a click acts on the folder the recycled row shows now.
            this.folder = folder;
            titleView.setText(MusicSetHelper.getDisplayPath(folder));
            pathView.setText(folder.getPath());
            countView.setText(MusicSetHelper.getSongCountText(folder.getMusicCount()));
        }

        @Override
        public void onClick(View v) {
            confirmUnhide(folder);
        }
    }
}
