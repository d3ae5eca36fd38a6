/*
 * Builds a suggested-music screen as one flat list. Position 0 is a title row with four shortcut
 * buttons, and after it every SuggestedItem takes two rows: a header row (a title with a "more"
 * button, or a shuffle button for the featured set) and a content row that hosts a horizontal
 * nested RecyclerView shown as a list or a three-row grid. View types 0 to 4 come from
 * getItemViewType and SuggestedItem.getViewType, and onCreateViewHolder and onBindViewHolder
 * switch on the same numbers, so all three must change together. Theme changes travel as the
 * "updateTheme" payload, which re-themes rows without rebinding their data. Clicks start playback
 * through MusicPlayer or open activities from the hosting BaseActivity.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import decoration.SpaceItemDecoration;
import data.AsyncRunner;
import data.MusicLibrary;
import app.music.helper.MusicPreferences;
import app.music.helper.MusicSetHelper;
import player.MusicPlayer;
import app.skin.NativeAdStyleListener;
import theme.Theme;
import theme.ThemeManager;
import app.util.AccessChecker;
import util.ColorUtil;
import util.DensityUtil;
import app.util.ListUtil;
import util.TaskExecutor;
import util.ViewUtil;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import java.util.List;

public class SuggestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BaseActivity activity;
    /**
     * Null until setItems is called; getItemCount then returns 1, so only the title row shows.
     */
    private List<SuggestedItem> items;

    public SuggestedAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the title row, type 0.
        if (position == 0) {
            return 0;
        }
        // Removes the title row from the count so the rest pair up. Position 1 becomes 0 (header
        // of items[0]), 2 becomes 1 (content of items[0]), and 3 becomes 2 (header of items[1]).
        position = position - 1;
        // The shifted position is passed on because its parity, not the item itself, decides
        // header versus content.
        return getItem(position).getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1, 2 and 4 are created explicitly. Every other type, which in practice is 3,
        // falls through to a list row; list and grid rows inflate the same layout and differ only
        // in their layout manager.
        if (viewType == 0) {
            return new SuggestedTitleHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_title, parent, false));
        }
        if (viewType == 1) {
            return new SuggestedHeaderHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_header_item, parent, false));
        }
        if (viewType == 2) {
            return new SuggestedShuffleHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_random_item, parent, false));
        }
        if (viewType == 4) {
            return new SuggestedGridHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_recycler_item, parent, false));
        }
        return new SuggestedListHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The title row has no SuggestedItem, so it returns before getItem would be asked for
        // index -1.
        if (holder.getItemViewType() == 0) {
            ((SuggestedTitleHolder) holder).bindTheme();
            return;
        }
        // Uses the same shift as getItemViewType, and getItem halves the result, so a header and
        // its content row read the same SuggestedItem.
        SuggestedItem item = getItem(position - 1);
        if (holder.getItemViewType() == 1) {
            ((SuggestedHeaderHolder) holder).bind(item.musicSet);
        } else if (holder.getItemViewType() == 2) {
            ((SuggestedShuffleHolder) holder).bind(item.musicSet, item.musics);
        } else if (holder.getItemViewType() == 3) {
            ((SuggestedListHolder) holder).bindData(item.musicSet, item.musics);
        } else if (holder.getItemViewType() == 4) {
            ((SuggestedGridHolder) holder).bindData(item.musicSet, item.musics);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // List and grid rows refresh the theme of their inner adapter. The else belongs only to
        // the grid check, so every row type except grid, list rows included, also gets applyTheme
        // on its own view.
        if (payloads.contains("updateTheme")) {
            if (holder.getItemViewType() == 3) {
                ((SuggestedListHolder) holder).adapter.refreshTheme();
            }
            if(holder.getItemViewType() == 4) {
                ((SuggestedGridHolder) holder).adapter.refreshTheme();
            }else {
                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
        } else {
            // Batches without "updateTheme", including empty ones, fall through to the full
            // two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void notifyThemeChanged() {
        // The range starts at 0, so the title row is re-themed as well.
        notifyItemRangeChanged(0, getItemCount(), "updateTheme");
    }

    public void setItems(List<SuggestedItem> items) {
        this.items = items;
        // Replaces the list reference and rebinds everything, because every position shifts with
        // the item count.
        notifyDataSetChanged();
    }

    // One title row, then a header row and a content row for every set.
    @Override
    public int getItemCount() {
        // For example, 3 sets give 3 * 2 + 1 = 7 rows.
        return ListUtil.size(items) * 2 + 1;
    }

    private SuggestedItem getItem(int position) {
        // Takes a shifted position: 2k and 2k + 1 both map to items[k]. For example, shifted
        // positions 4 and 5 both read items[2].
        return items.get(position / 2);
    }

    public static class SuggestedItem {
        private final MusicSet musicSet;
        private final List<Music> musics;

        public SuggestedItem(MusicSet musicSet, List<Music> musics) {
            this.musicSet = musicSet;
            this.musics = musics;
        }

        /**
         * An even position is the header: the featured set gets the shuffle header (2) and other
         * sets the plain header (1). An odd position is the content row: recent-add and featured
         * sets use the grid (4) and others the list (3).
         */
        public int getViewType(int position) {
            if (position % 2 == 0) {
                if (musicSet.getId() == MusicSet.FEATURED) {
                    return 2;
                }
                return 1;
            }
            if (musicSet.getId() == MusicSet.RECENT_ADD || musicSet.getId() == MusicSet.FEATURED) {
                return 4;
            }
            return 3;
        }
    }

    private final class SuggestedShuffleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private MusicSet musicSet;
        private List<Music> musics;

        public SuggestedShuffleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_item_title);
            itemView.findViewById(R.id.music_item_shuffle).setOnClickListener(this);
        }

        void bind(MusicSet musicSet, List<Music> musics) {
            ThemeManager.getInstance().applyTheme(itemView);
            this.musicSet = musicSet;
            this.musics = musics;
            titleView.setText(musicSet.getName());
        }

        @Override
        public void onClick(View v) {
            // Shuffles the songs stored at bind time, but passes the default music set from
            // MusicSetHelper rather than the set this row shows.
            MusicPlayer.getInstance().playShuffle(MusicSetHelper.getDefaultMusicSet(activity), musics);
        }
    }

    private final class SuggestedHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private MusicSet musicSet;

        public SuggestedHeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_item_title);
            itemView.findViewById(R.id.music_item_more).setOnClickListener(this);
        }

        void bind(MusicSet musicSet) {
            // The listener gives views tagged "itemMoreBackground" a rounded background sized in
            // dp converted to pixels, and returns true so the default handling skips them. Any
            // other tag returns false and keeps the default theming.
            ThemeManager.getInstance().applyTheme(itemView, new NativeAdStyleListener() {
                @Override
                public boolean applyTheme(Theme theme, Object tag, View view) {
                    if ("itemMoreBackground".equals(tag)) {
                        ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 20.0F), DensityUtil.dp2px(activity, 1.0F), 0x1AFFFFFF, 0x33FFFFFF));
                        return true;
                    }
                    return false;
                }
            });
            // The set is stored for onClick, which opens the album screen for it.
            this.musicSet = musicSet;
            titleView.setText(musicSet.getName());
        }

        @Override
        public void onClick(View v) {
            ActivityAlbumMusic.open(activity, musicSet, true);
        }
    }

    private final class SuggestedListHolder extends RecyclerView.ViewHolder {
        /**
         * Each list holder creates its inner adapter once and keeps it for its lifetime; rebinding
         * only swaps data through setData, and the theme payload reaches this adapter directly.
         */
        private final SuggestedListAdapter adapter = new SuggestedListAdapter(activity);

        public SuggestedListHolder(View itemView) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(R.id.music_item_recycler);
            // Stops the inner horizontal list from joining nested scrolling with the outer list.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
            // Adds 4 dp of item spacing, which only list rows get; grid rows have no decoration.
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 4.0F)));
        }

        void bindData(MusicSet musicSet, List<Music> musics) {
            adapter.setData(musicSet, musics);
        }
    }

    private final class SuggestedGridHolder extends RecyclerView.ViewHolder {
        private final SuggestedGridAdapter adapter = new SuggestedGridAdapter(activity);

        public SuggestedGridHolder(View itemView) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(R.id.music_item_recycler);
            recyclerView.setNestedScrollingEnabled(false);
            // A horizontal GridLayoutManager with span count 3 lays items out in three rows,
            // filling column by column, and scrolls sideways.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        }

        void bindData(MusicSet musicSet, List<Music> musics) {
            adapter.setData(musicSet, musics);
        }
    }

    private final class SuggestedTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SuggestedTitleHolder(View itemView) {
            super(itemView);
            // All four shortcuts share this listener, and onClick dispatches on the clicked view's
            // id.
            itemView.findViewById(R.id.title_shuffle_layout).setOnClickListener(this);
            itemView.findViewById(R.id.title_play_layout).setOnClickListener(this);
            itemView.findViewById(R.id.title_theme_layout).setOnClickListener(this);
            itemView.findViewById(R.id.title_scan_layout).setOnClickListener(this);
        }

        public void bindTheme() {
            ThemeManager.getInstance().applyTheme(itemView, new NativeAdStyleListener() {
                @Override
                public boolean applyTheme(Theme theme, Object tag, View view) {
                    if ("suggestedTitle".equals(tag)) {
                        ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 40.0F), DensityUtil.dp2px(activity, 1.0F), 0x1AFFFFFF, 0x33FFFFFF));
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_shuffle_layout:
                    // Shuffles the default set and, unlike the shuffle header, passes no song
                    // list.
                    MusicPlayer.getInstance().playShuffle(MusicSetHelper.getDefaultMusicSet(activity), null);
                    break;
                case R.id.title_play_layout:
                    // The play, theme and scan shortcuts act only when AccessChecker.check()
                    // returns true; otherwise the click does nothing here.
                    if (AccessChecker.check()) {
                        // Load the list in the background, then start playback on the posted runnable.
                        AsyncRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The default set and its songs are loaded on the AsyncRunner
                                // thread, so the library read stays off the UI thread.
                                final MusicSet musicSet = MusicSetHelper.getDefaultMusicSet(activity);
                                final List<Music> musics = MusicLibrary.getInstance().getMusicList(musicSet);
                                // A null or empty library does nothing and shows no message. The
                                // size check also keeps musics.get(0) below in range.
                                if (musics != null && musics.size() > 0) {
                                    // Both branches start playback from the first song. The
                                    // preference only decides whether the play screen opens after
                                    // playback starts.
                                    if (MusicPreferences.getInstance().shouldOpenPlayPage()) {
                                        TaskExecutor.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MusicPlayer.getInstance().playMusic(musicSet, musics, musics.get(0), 5);
                                                AndroidUtil.start(activity, MusicPlayActivity.class);
                                            }
                                        });
                                    } else {
                                        TaskExecutor.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MusicPlayer.getInstance().playMusic(musicSet, musics, musics.get(0), 5);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                    break;
                case R.id.title_theme_layout:
                    if (AccessChecker.check()) {
                        AndroidUtil.start(activity, ActivityTheme.class);
                    }
                    break;
                // Like the theme shortcut, this opens its activity only after the access check
                // passes.
                case R.id.title_scan_layout:
                    if (AccessChecker.check()) {
                        AndroidUtil.start(activity, ScanMusicActivity.class);
                    }
                    break;
            }
        }
    }
}
