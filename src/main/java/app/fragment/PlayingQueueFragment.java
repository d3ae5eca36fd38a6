/*
 * Lists the player's play queue with a toolbar title of the form base(position/size). The toolbar
 * menu clears the queue or adds it to a playlist. Each row plays on tap, toggles favorite, opens
 * an action popup, or starts a reorder drag from its handle. During a drag, onItemMove swaps
 * entries in the adapter's list and in the player's queue in step and sets queueModified. On
 * release, onItemClear saves a snapshot of the list to MusicLibrary as PLAY_QUEUE on a background
 * runner, rebinds the list, and posts QUEUE_REORDERED if anything moved. refreshMusicList hands
 * the adapter the player's list. onMusicChanged rebinds the rows and updates the title.
 */
package app.fragment;

import player.MusicPlayer;
import player.TimeFormat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DeleteDialog;
import app.music.helper.FavoriteAnimator;
import app.music.helper.ToolbarHelper;
import app.theme.TagThemeApplier;
import ui.EmptyStateView;
import audio.player.music.equalizer.musicplayer.R;

import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchListener;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import event.PlayerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import music.popup.MusicActionPopup;

import base.BaseFragment;

import theme.Theme;
import theme.ThemeManager;

import args.DialogArgs;

import data.AsyncRunner;
import data.MusicLibrary;

public class PlayingQueueFragment extends BaseFragment {
    private QueueAdapter adapter;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EmptyStateView emptyStateView;
    private Toolbar toolbar;
    /**
     * Localized prefix of the toolbar title; the (position/size) part is appended to it.
     */
    private String baseTitle;
    private AppBarLayout appBarLayout;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Cleared by the first non-null onMusicChanged, which is the only call that scrolls to the
     * playing row.
     */
    private boolean firstLoad = true;
    /**
     * Shared by the adapter and the row holders across one drag: onItemSelected clears it,
     * onItemMove sets it, and onItemClear consumes it.
     */
    private boolean queueModified;

    public static PlayingQueueFragment newInstance() {
        return new PlayingQueueFragment();
    }

    private void updateTitle() {
        int currentIndex = MusicPlayer.getInstance().getCurrentIndex();
        int queueSize = MusicPlayer.getInstance().getPlayListSize();
        // The one-based position is clamped to the queue size. An index of 4 in a queue of 10
        // shows (5/10). An index of 10 with size 10 shows (10/10), not (11/10).
        toolbar.setTitle(baseTitle + "(" + Math.min(currentIndex
            + 1, queueSize) + "/" + queueSize + ")");
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager themeManager = ThemeManager.getInstance();
        // Re-tints the recycler's dividers, which the base theme pass does not reach.
        themeManager.applyTag(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_extra;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // This title is temporary; refreshMusicList at the end of onViewCreated replaces it with
        // updateTitle's text.
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_play_extra);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // When the queue is empty, every menu item only shows a toast, so neither the
                // clear dialog nor playlist selection opens.
                if (MusicPlayer.getInstance().getPlayListSize() == 0) {
                    ToastUtil.show(context, R.string.list_is_empty);
                } else if (item.getItemId() == R.id.menu_queue_clear) {
                    // Clearing goes through a confirmation dialog that targets the play-queue set
                    // rather than a playlist.
                    DeleteDialog.newInstance(DeleteDialog.TYPE_CLEAR_SET, new DialogArgs().setMusicSet(new MusicSet(MusicSet.PLAY_QUEUE))).show(getHostFragmentManager(), null);
                } else if (item.getItemId() == R.id.menu_add_to) {
                    ActivityPlaylistSelect.start(context, MusicPlayer.getInstance().getPlayList(false), 0);
                }
                return true;
            }
        });
        ToolbarHelper.apply(toolbar);
        baseTitle = context.getString(R.string.playing_queue);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        recyclerView =  view.findViewById(R.id.recyclerview);
        adapter = new QueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Switches between the recycler and the empty-list layout; refreshMusicList drives it.
        emptyStateView = new EmptyStateView(recyclerView, view.findViewById(R.id.layout_list_empty));

        // Dragging is started only from the drag handle, not by long press.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        // Drags are started by hand from SongViewHolder.onTouch through this helper.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // refreshMusicList uses appBarLayout, emptyStateView and toolbar, so it must run after all of
        // them are assigned above.
        refreshMusicList();
    }

    public void scrollToPlaying() {
        if (MusicPlayer.getInstance().getPlayListSize() == 0) {
            ToastUtil.show(context, R.string.no_music_enqueue);
        } else if (recyclerView != null) {
            recyclerView.stopScroll();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                if (appBarLayout != null) {
                    // The app bar collapses so the playing row is not hidden under the expanded
                    // header.
                    appBarLayout.setExpanded(false, true);
                }
                int currentIndex = MusicPlayer.getInstance().getCurrentIndex();
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentIndex, 0);
                ToastUtil.show(getContext(), R.string.local_succeed);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            // The whole list is rebound because the playing-row decoration moves between two rows
            // whenever the current index changes.
            adapter.notifyDataSetChanged();
            if (firstLoad) {
                firstLoad = false;
                layoutManager.scrollToPosition(MusicPlayer.getInstance().getCurrentIndex());
            }
            updateTitle();
        }
    }

    @Override
    public void refreshMusicList() {
        // The adapter keeps the list object it is given, and updateTitle reads the player's counts
        // directly.
        adapter.setData(MusicPlayer.getInstance().getPlayList(false));
        updateTitle();
        if (adapter.getItemCount() == 0) {
            // An empty queue expands the app bar without animation before the empty state shows.
            appBarLayout.setExpanded(true, false);
            emptyStateView.showEmpty();
        } else {
            emptyStateView.hideEmpty();
        }
    }

    /**
     * Binds queue entries to rows and carries out drag moves. Its songs list is replaced wholesale
     * by setData.
     */
    private class QueueAdapter extends RecyclerView.Adapter<SongViewHolder> implements ItemMoveListener {
        private List<Music> songs;
        private int viewType;
        private LayoutInflater inflater;

        QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // A single view type, chosen once from whether the device is a tablet, is returned for
            // every position.
            this.viewType = ScreenUtil.isTablet(context) ? 1 : 2;
        }

        private int indexOfMusic(Music music) {
            return TimeFormat.indexOf(songs, music);
        }

        private boolean isValidPosition(int position) {
            // Accepts only 0 to itemCount-1, so a move to or from an out-of-range slot during a
            // drag is dropped.
            return position < getItemCount() && position > -1;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (songs != null) {
                if (isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                    // The same two positions are swapped in the player's queue on the next line,
                    // so row indexes and queue indexes stay aligned.
                    Collections.swap(songs, fromPosition, toPosition);
                    MusicPlayer.getInstance().moveItem(fromPosition, toPosition);
                    int queueSize = MusicPlayer.getInstance().getPlayListSize();
                    // The position is taken from the playing track's index in the reordered local
                    // list, because the playing row itself may have moved. For example, if the
                    // playing row at index 2 is dragged to 3 in a queue of 10, the title becomes
                    // (4/10).
                    toolbar.setTitle(baseTitle + "(" + Math.min(indexOfMusic(
                        MusicPlayer.getInstance().getPlayingMusic()) + 1, queueSize) + "/" + queueSize + ")");
                    queueModified = true;
                }
            }
        }

        @Override
        public void onBindViewHolder(SongViewHolder holder, int position) {
            Music music = songs.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            holder.favoriteButton.setSelected(music.isFavorite());
            holder.durationView.setText(TimeFormat.formatTime(music.getDuration()));
            // Only the row at the player's current index shows the play-state indicator and the
            // favorite button. Every other row shows its duration instead.
            if (position == MusicPlayer.getInstance().getCurrentIndex()) {
                holder.durationView.setVisibility(View.GONE);
                holder.playStateView.setVisibility(View.VISIBLE);
                holder.favoriteButton.setVisibility(View.VISIBLE);
            } else {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.playStateView.setVisibility(View.GONE);
                holder.favoriteButton.setVisibility(View.GONE);
            }
            // A recycled row may still be dimmed from a drag, since onItemSelected sets alpha 0.8,
            // so full opacity is restored on each bind.
            holder.itemView.setAlpha(1.0f);
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(inflater.inflate(R.layout.music_play_fragment_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return songs != null ? songs.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        public void setData(List<Music> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }
    }

    /**
     * One queue row. Its click, favorite, menu and drag-handle handlers all work on the music
     * bound last.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchListener, View.OnClickListener, View.OnTouchListener {
        private TextView titleView;
        private TextView artistView;
        private TextView durationView;
        private ImageView favoriteButton;
        private ImageView dragHandle;
        private ImageView menuButton;
        private PlayStateView playStateView;
        // Refreshes the list, retrying later while the RecyclerView is computing its layout.
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(this);
                    // Removing queued copies first keeps at most one retry pending. The retry
                    // repeats every 100 ms until layout finishes.
                    recyclerView.postDelayed(this, 100);
                }
            }
        };
        /**
         * Set in onBindViewHolder; onClick passes it to the popup and the favorite toggle.
         */
        Music music;
        SongViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            favoriteButton = itemView.findViewById(R.id.music_item_favorite);
            playStateView = itemView.findViewById(R.id.music_item_state);
            playStateView.setNum(4);
            itemView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            // The handle's touch listener is the only way a drag starts, since long-press dragging
            // is off.
            dragHandle.setOnTouchListener(this);
            // Each new row gets the fragment's current theme when it is created.
            ThemeManager.getInstance().applyTheme(itemView, PlayingQueueFragment.this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
            // The snapshot copy lets the background save work on a list that later drags in the UI
            // cannot change.
            final List<Music> songs = new ArrayList<>(adapter.songs);
            AsyncRunner.run(new Runnable() {
                @Override
                public void run() {
                    MusicLibrary.getInstance().updateMusics(songs, MusicSet.PLAY_QUEUE);
                }
            });
            // Rebinding after the drop moves the playing-row decoration to the row that now
            // matches the player's current index.
            refreshRunnable.run();
            // At most one reorder event is posted per drag, and only if some move took effect.
            if (queueModified) {
                queueModified = false;
                MusicPlayer.getInstance().postEvent(new PlayerEvent(PlayerEvent.QUEUE_REORDERED));
            }
        }

        @Override
        public void onItemSelected() {
            // Clearing the flag at drag start makes the event in onItemClear reflect only this
            // drag.
            queueModified = false;
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MusicActionPopup(context, music).show(v);
            } else if (favoriteButton == v) {
                FavoriteAnimator.getInstance().play(v);
                MusicPlayer.getInstance().toggleFavorite(music);
            } else {
                // Any tap outside the menu and favorite buttons plays the queue entry at this
                // row's current adapter position.
                MusicPlayer.getInstance().play(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // No drag starts while the item animator is running. The touch-down is still
                // consumed, so the handle press does not reach the row's click.
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            // Other actions are not consumed by this listener.
            return false;
        }
    }

}
