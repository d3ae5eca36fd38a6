/*
 * Shows the playlists screen: one header row with four fixed sets (favorites, recently added,
 * recently played, most played) and a create button, followed by the user's playlists, which can
 * be reordered by drag. loadData and onUpdate both branch on the same anchor. With no anchor,
 * loadData returns the four fixed sets followed by the user playlists, and onUpdate splits them
 * into topPlaylists and the adapter items. With "updatePlayCount", only the recently played and
 * most played sets are recomputed after a track change. Adapter position 0 is always the header,
 * so list indices are adapter positions minus one. Drag moves store new sort numbers through
 * MusicLibrary after a delay.
 */
package app.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import base.BaseFragment;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.AsyncRunner;
import data.MusicLibrary;

import event.PlaylistChangedEvent;

import app.music.helper.ActionGate;
import app.music.helper.MusicSetHelper;

import list.EmptyListController;

import app.image.ImageLoader;
import app.image.MusicIconRes;

import music.popup.PlaylistsMorePopup;

import recycler.ItemDecorationBuilder;
import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchListener;

import scheduler.TaskScheduler;

import util.TaskExecutor;
import util.DensityUtil;
import app.util.ListUtil;
import util.ResourceUtil;
import util.StatusBarUtil;

import app.dialog.MusicSetMenuDialog;
import app.dialog.PlaylistDialog;

import theme.Theme;
import theme.ThemeManager;

/**
 * 播放列表页面。
 *
 * 顶部为固定的四个列表（我的最爱、最近添加、最近播放、播放最多），
 * 下方为用户创建的播放列表，支持拖拽排序。
 */
public class PlaylistFragment extends BaseFragment {

    /**
     * 顶部固定列表："我的最爱"、"最近添加"、"最近播放"及"播放最多"
     */
    private List<MusicSet> topPlaylists;
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Shows the loading state from onViewCreated until the first onUpdate, and the empty layout
     * otherwise.
     */
    private EmptyListController listController;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The adapter is only created in onViewCreated, so a theme change that arrives earlier is
        // not passed on to the list.
        if (adapter != null) adapter.setTheme(theme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        recyclerView = view.findViewById(R.id.recyclerview);

        adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The row divider is 1 px high, inset 72 dp at the start and 16 dp at the end, and drawn
        // in the list divider color.
        recyclerView.addItemDecoration(new ItemDecorationBuilder().setStartPadding(DensityUtil.dp2px(activity, 72f)).setHeight(1).setEndPadding(DensityUtil.dp2px(activity, 16f)).setDrawable(new ColorDrawable(ResourceUtil.getColor(activity, R.color.list_divider_color))));
        recyclerView.setAdapter(adapter);

        listController = new EmptyListController(recyclerView, view.findViewById(R.id.layout_list_empty));
        listController.setLoading(true);

        // 头部（位置 0）不可拖动
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.ItemMoveCondition() {
            @Override
            public boolean canMove(int position) {
                // Position 0 is the header row, so only playlist rows, at position 1 and up, can
                // start a drag.
                return position > 0;
            }
        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        reloadData();
    }

    @Override
    protected void onUpdate(Object anchor, Object data) {
        // Cleared on every update, including the partial play-count refresh.
        listController.setLoading(false);
        // The cast relies on loadData always returning a List of MusicSet.
        List<MusicSet> playlists = (List<MusicSet>) data;
        if (adapter != null) {
            if ("updatePlayCount".equals(anchor)) {
                // A partial refresh only patches indices 2 and 3 (recently played, most played),
                // using the two sets that the "updatePlayCount" branch of loadData returns in that
                // order. It is skipped until a full load has filled topPlaylists. Only the header
                // row is rebound.
                if (topPlaylists != null && topPlaylists.size() == 4) {
                    topPlaylists.set(2, playlists.get(0));
                    topPlaylists.set(3, playlists.get(1));
                    adapter.notifyItemChanged(0);
                }
            } else {
                // A full load always returns at least the four fixed sets, so anything shorter is
                // ignored and the previous contents stay.
                if (playlists.size() < 4) {
                    return;
                }
                // Both parts are subList views of the one combined list. The first four entries
                // feed the header, and the rest become the adapter's rows.
                topPlaylists = playlists.subList(0, 4);
                adapter.setItems(playlists.subList(4, playlists.size()));
            }
        }
    }

    @Override
    public void setupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        if (fab == null) return;
        fab.setSelected(true);
        // The floating button is bound to this list and opens the create-playlist dialog.
        fab.bind(recyclerView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaylistDialog.newInstance(PlaylistDialog.MODE_CREATE).show(getHostFragmentManager(), null);
            }
        });
    }

    @Override
    public void showMoreMenu(View view) {
        super.showMoreMenu(view);
        new PlaylistsMorePopup(activity).show(view);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlaylistChangedEvent) {
            // Any change to playlists triggers a full reload rather than a patch.
            reloadData();
        }
    }

    /**
     * 加载数据
     */
    @Override
    protected List<MusicSet> loadData(Object anchor) {
        // The partial branch returns exactly two sets, in the order recently played, then most
        // played, which is the order onUpdate writes into indices 2 and 3.
        if ("updatePlayCount".equals(anchor)) {
            List<MusicSet> playlists = new ArrayList<>(2);
            MusicSet recentSet = MusicSetHelper.createRecentPlaySet(activity);
            MusicLibrary.getInstance().updateSetCount(recentSet);
            MusicSet mostPlayedSet = MusicSetHelper.createMostPlaySet(activity);
            MusicLibrary.getInstance().updateSetCount(mostPlayedSet);
            playlists.add(recentSet);
            playlists.add(mostPlayedSet);
            return playlists;
        }
        MusicSet favoriteSet = MusicSetHelper.createFavoriteSet(activity);
        // The favorite count comes from getMusicCount(MusicSet.FAVORITE); the other three sets have their counts
        // filled by updateSetCount.
        favoriteSet.setCount(MusicLibrary.getInstance().getMusicCount(MusicSet.FAVORITE));
        MusicSet recentAddSet = MusicSetHelper.createRecentAddSet(activity);
        MusicLibrary.getInstance().updateSetCount(recentAddSet);
        MusicSet recentPlayedSet = MusicSetHelper.createRecentPlaySet(activity);
        MusicLibrary.getInstance().updateSetCount(recentPlayedSet);
        MusicSet mostPlayedSet = MusicSetHelper.createMostPlaySet(activity);
        MusicLibrary.getInstance().updateSetCount(mostPlayedSet);

        List<MusicSet> playlists = MusicLibrary.getInstance().getMusicSets(false);
        List<MusicSet> combined = new ArrayList<>(4 + playlists.size());
        // This order (favorites, recently added, recently played, most played) is fixed. onUpdate,
        // the header's bind and its click handler all read the four sets by index 0 to 3.
        combined.add(favoriteSet);
        combined.add(recentAddSet);
        combined.add(recentPlayedSet);
        combined.add(mostPlayedSet);
        combined.addAll(playlists);

        return combined;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The play-count refresh waits 500 ms in the scheduler under the "updatePlayCount" key,
        // checks that the fragment is still alive, then waits another 500 ms, so it starts about a
        // second after the track changes.
        TaskScheduler.schedule("updatePlayCount", new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    TaskExecutor.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startLoading("updatePlayCount");
                        }
                    }, 500);
                }
            }
        }, 500);
    }

    @Override
    public void reloadData() {
        // No anchor, so loadData takes the full branch.
        startLoading();
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ItemMoveListener {

        /**
         * The user playlists taken from onUpdate, without the four fixed sets; null until the
         * first full load.
         */
        private List<MusicSet> items;
        private LayoutInflater inflater;
        private Theme theme;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(final int fromPosition, final int toPosition) {
            // Moves with either position at or past the end of the list are ignored.
            if (items == null || fromPosition >= getItemCount() || toPosition >= getItemCount()) {
                return;
            }
            // Adapter positions include the header, so one is subtracted. For example, dragging
            // from position 1 to position 2 swaps list entries 0 and 1.
            Collections.swap(items, fromPosition - 1, toPosition - 1);

            // 更新排序号，延迟保存
            final List<MusicSet> newSort = new ArrayList<>(items);  // 拷贝一份，供异步线程使用
            // Sort numbers start at 1 and follow list order, so with three playlists the new order
            // gets 1, 2 and 3.
            for (int i = 0; i < newSort.size(); i++) {
                newSort.get(i).setSort(i + 1);
            }
            // The write is keyed on "updatePlaylistSort" and delayed by 1000 ms. The newSort
            // captured at this move is what gets saved.
            TaskScheduler.reschedule("updatePlaylistSort", new Runnable() {
                @Override
                public void run() {
                    saveOrderAsync(newSort);
                }
            }, 1000);
        }

        private void saveOrderAsync(List<MusicSet> newSort) {
            // The database update runs in an AsyncRunner task instead of in the scheduler
            // callback.
            AsyncRunner.execute(() -> saveOrder(newSort));
        }

        private void saveOrder(List<MusicSet> newSort) {
            MusicLibrary.getInstance().updatePlaylistSort(newSort);
        }

        public void setTheme(Theme theme) {
            this.theme = theme;
            // Rebinds every row so onBindViewHolder applies the new theme to each one.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0.
            return ListUtil.sizeOf(items) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the header and type 2 is a playlist row. onCreateViewHolder depends on
            // these same two values.
            return position < 1 ? 1 : 2;
        }

        public void setItems(List<MusicSet> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PlaylistItemHolder) {
                // Subtracting one skips the header to reach the playlist's index.
                MusicSet item = items.get(position - 1);
                ((PlaylistItemHolder) holder).bind(item);
            } else {
                ((PlaylistHeaderHolder) holder).bind();
            }
            // The theme is applied after every bind, so recycled rows pick it up, but only once
            // setTheme has been called.
            if (theme != null) {
                ThemeManager.getInstance().applyTheme(holder.itemView, theme, null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new PlaylistHeaderHolder(inflater.inflate(R.layout.layout_playlist_header, parent, false));
            }
            return new PlaylistItemHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }
    }

    private class PlaylistItemHolder extends RecyclerView.ViewHolder
            implements ItemTouchListener, View.OnClickListener {
        ImageView albumView;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        /**
         * The set last bound to this row, used by the menu and open handlers.
         */
        MusicSet musicSet;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            // Restores full opacity after a drag; onItemSelected dims the row to 0.8 while it is
            // being dragged.
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet set) {
            musicSet = set;
            // Ids above MusicSet.FAVORITE load the set's artwork with animation. Other ids use
            // loadUrlInto with the icon for that set id as fallback.
            if (set.getId() > MusicSet.FAVORITE) {
                ImageLoader.loadSetArtAnimated(albumView, set, MusicIconRes.getIconForSetTypeRes(set.getId(), false));
            } else
                ImageLoader.loadUrlInto(albumView, "", MusicIconRes.getIconForSetTypeRes(set.getId(), false), true);
            titleView.setText(set.getName());
            // Only counts above 1 use the plural string, so a playlist with 0 songs reads "0"
            // followed by the singular word.
            if (set.getCount() > 1) {
                artistView.setText(set.getCount() + " " + activity.getString(R.string.songs));
            } else {
                artistView.setText(set.getCount() + " " + activity.getString(R.string.song));
            }
            // Resets alpha because a recycled view may still be dimmed from a drag.
            itemView.setAlpha(1.0f);
        }

        /**
         * 打开播放列表详情
         */
        private void openAlbum() {
            ActivityAlbumMusic.open(activity, musicSet, true);
        }

        @Override
        public void onClick(View v) {
            // The menu button opens the playlist's menu dialog. A tap anywhere else on the row
            // opens the playlist through ActionGate.
            if (v == menuButton) {
                MusicSetMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
            } else {
                ActionGate.runChecked(activity, true, this::openAlbum);
            }
        }
    }

    public class PlaylistHeaderHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView favoriteCountView;
        private TextView recentAddCountView;
        private TextView recentPlayCountView;
        private TextView mostPlayCountView;
        private TextView playlistCountView;

        public PlaylistHeaderHolder(View itemView) {
            super(itemView);
            favoriteCountView = itemView.findViewById(R.id.favorite_count);
            recentAddCountView = itemView.findViewById(R.id.recent_add_count);
            recentPlayCountView = itemView.findViewById(R.id.recent_play_count);
            mostPlayCountView = itemView.findViewById(R.id.most_play_count);
            playlistCountView = itemView.findViewById(R.id.main_item_playlist_count);
            // All five header areas share one click handler, which branches on the view id.
            itemView.findViewById(R.id.favorite_layout).setOnClickListener(this);
            itemView.findViewById(R.id.recent_add_layout).setOnClickListener(this);
            itemView.findViewById(R.id.recent_play_layout).setOnClickListener(this);
            itemView.findViewById(R.id.most_play_layout).setOnClickListener(this);
            itemView.findViewById(R.id.main_item_playlist_add).setOnClickListener(this);
        }

        /**
         * 打开我的最爱界面
         */
        private void openFavorites(MusicSet musicSet) {
            ActivityAlbumMusic.open(activity, musicSet, true);
        }

        /**
         * 打开最近添加界面
         */
        private void openRecentAdded(MusicSet musicSet) {
            ActivityAlbumMusic.open(activity, musicSet, true);
        }

        /**
         * 打开最近播放界面
         */
        private void openRecentPlayed(MusicSet musicSet) {
            ActivityAlbumMusic.open(activity, musicSet, true);
        }

        /**
         * 打开播放最多界面
         */
        private void openMostPlayed(MusicSet musicSet) {
            ActivityAlbumMusic.open(activity, musicSet, true);
        }

        public void bind() {
            // The counts are filled only after a full load has set the four fixed sets. Before
            // that, the header keeps the text from its layout.
            if (topPlaylists != null && topPlaylists.size() == 4) {
                favoriteCountView.setText(MusicSetHelper.getSongCountText(topPlaylists.get(0).getCount()));
                recentAddCountView.setText(MusicSetHelper.getSongCountText(topPlaylists.get(1).getCount()));
                recentPlayCountView.setText(MusicSetHelper.getSongCountText(topPlaylists.get(2).getCount()));
                mostPlayCountView.setText(MusicSetHelper.getSongCountText(topPlaylists.get(3).getCount()));
            }
            // 减去顶部 Header
            playlistCountView.setText("(" + (adapter.getItemCount() - 1) + ")");
        }

        @Override
        public void onClick(View v) {
            // Until a full load has filled topPlaylists, every header tap is ignored.
            if (topPlaylists == null || topPlaylists.size() != 4)
                return;
            switch (v.getId()) {
                // Index 0 is favorites, 1 recently added, 2 recently played and 3 most played,
                // matching the order built in loadData.
                case R.id.favorite_layout: {
                    final MusicSet musicSet = topPlaylists.get(0);
                    ActionGate.runChecked(
                            activity,
                            true,
                            () -> openFavorites(musicSet));
                    break;
                }
                case R.id.recent_add_layout: {
                    final MusicSet musicSet = topPlaylists.get(1);
                    ActionGate.runChecked(
                            activity,
                            true,
                            () -> openRecentAdded(musicSet));
                    break;
                }
                case R.id.recent_play_layout: {
                    final MusicSet musicSet = topPlaylists.get(2);
                    ActionGate.runChecked(
                            activity,
                            true,
                            () -> openRecentPlayed(musicSet));
                    break;
                }
                case R.id.most_play_layout: {
                    final MusicSet musicSet = topPlaylists.get(3);
                    ActionGate.runChecked(
                            activity,
                            true,
                            () -> openMostPlayed(musicSet));
                    break;
                }
                // Opens the same create-playlist dialog that the floating button shows.
                case R.id.main_item_playlist_add:
                    PlaylistDialog.newInstance(PlaylistDialog.MODE_CREATE).show(
                            activity.getSupportFragmentManager(),
                            null);
                    break;
            }
        }
    }
}
