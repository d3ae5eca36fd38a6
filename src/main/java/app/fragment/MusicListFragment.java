/*
 * Shows the songs of one MusicSet in a RecyclerView and keeps the playing song highlighted.
 * newInstance stores the set in the arguments, and onViewCreated reads it back, builds the
 * adapter, empty view, drag support and index bar, then calls refreshMusicList. refreshMusicList
 * runs startLoading, which calls loadData, and the result reaches onUpdate; onUpdate fills the
 * adapter, marks the current song and updates the empty view, index, artist header, album play
 * time and floating button. Playback changes come in through onMusicChanged and scrollToMusic.
 * Adapter positions and song indexes are converted through adPositionHelper.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import base.BaseFragment;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import data.MusicLibrary;
import data.MusicOrderSaver;

import app.dialog.MusicMenuDialog;

import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchListener;

import lyric.MusicEvent;

import app.music.helper.MusicPreferences;
import app.music.helper.MusicSetHelper;
import app.music.helper.NativeAdPositionHelper;
import app.music.helper.ShareUtil;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import player.MusicPlayer;
import player.TimeFormat;

import music.popup.MusicSetActionPopup;
import music.popup.MusicSetSortPopup;

import theme.Theme;
import theme.ThemeManager;

import app.ui.ArtistHeaderHolder;
import ui.EmptyStateView;

import util.AppDebug;
import app.util.ListUtil;
import util.MusicUtil;
import util.ToastUtil;

/**
 * Lists the songs of one MusicSet. Besides song rows the list can hold a shuffle row, an artist
 * header and ad rows placed by adPositionHelper, so adapter positions differ from indexes into the
 * song list.
 */
public class MusicListFragment extends BaseFragment {
    /**
     * View types returned by getItemViewType. Plain song rows use 2, which has no constant.
     */
    private static final int TYPE_SHUFFLE = 1;
    private static final int TYPE_HEADER = 4;
    private static final int TYPE_AD = 5000;
    private MusicSet musicSet;
    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;
    private NativeAdPositionHelper adPositionHelper;
    private EmptyStateView emptyView;
    private RecyclerLocationView locationView;
    private CustomFloatingActionButton floatingButton;
    private IndexHelper indexHelper;
    /**
     * Set by onMusicChanged when the song changes while the fragment is not resumed, so that
     * onResume marks the current song again.
     */
    private boolean needsRefresh;
    private ArtistHeaderHolder headerHelper;
    /**
     * Set by loadMusicSet. When true, setupFab leaves the floating shuffle button unbound.
     */
    private boolean showShuffleItem;

    public static MusicListFragment newInstance(MusicSet musicSet) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        // The "set" key is read back in loadMusicSet.
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MusicSet loadMusicSet() {
        Bundle arguments = getArguments();
        // Without arguments or a stored set, this falls back to the all-songs set built by
        // MusicSetHelper.
        MusicSet musicSet = arguments != null ? arguments.getParcelable("set") : null;
        if (musicSet == null) {
            musicSet = MusicSetHelper.createSongsSet(activity);
        }
        // Computed here, before the adapter exists, because getHeaderCount caches its result from
        // this flag on its first call.
        showShuffleItem = musicSet.getId() < 0
                && !ShareUtil.contains(musicSet.getId(), MusicSet.ALL_SONGS, MusicSet.RECENT_ADD, MusicSet.RECENT_PLAY, MusicSet.MOST_PLAYED);
        return musicSet;
    }

    /**
     * Applies only to sets with a positive id. An empty list marks the button selected, and a
     * click then opens song selection instead of shuffling. Both setupFab and onUpdate call
     * this, in either order, so both fields are checked.
     */
    private void updateFabState() {
        if (musicSet.getId() > 0 && floatingButton != null && adapter != null) {
            floatingButton.setSelected(adapter.getItemCount() == 0);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebinding every row makes onBindViewHolder apply the new theme to each visible holder.
        if (adapter != null) adapter.notifyDataSetChanged();
        emptyView.applyTheme(theme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Every later step branches on the set id, so the set has to be loaded first.
        musicSet = loadMusicSet();
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        if (musicSet.getId() == MusicSet.ARTIST) {
            // This must come before the getHeaderCount call below, because that count is cached
            // and would otherwise leave out the header row.
            headerHelper = new ArtistHeaderHolder(activity);
        }
        adPositionHelper = new NativeAdPositionHelper(activity, musicSet.getId() != MusicSet.ALL_SONGS);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // Stable ids only for negative-id sets, where getItemId returns the position itself.
        adapter.setHasStableIds(musicSet.getId() < 0);
        // Gives the helper the number of leading header rows, computed once here, so its position
        // mapping accounts for them.
        adPositionHelper.setOffset(adapter.getHeaderCount());
        // The RecyclerView gets the plain adapter. adPositionHelper is used only to map positions
        // and counts.
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyStateView(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // The all-songs and recent-add sets offer a rescan. User playlists (positive ids) offer
        // song selection only when the shuffle-button preference is off, because otherwise the
        // floating button does this through updateFabState.
        if (musicSet.getId() == MusicSet.ALL_SONGS || musicSet.getId() == MusicSet.RECENT_ADD) {
            emptyView.setIconVisible(true);
            emptyView.setButtonText(activity.getString(R.string.rescan_library));
            emptyView.setButtonVisible(true);
            emptyView.setButtonListener(v -> AndroidUtil.start(activity, ScanMusicActivity.class));
        } else if (musicSet.getId() > 0) {
            emptyView.setMessage(activity.getString(R.string.music_empty_playlist));
            if (!MusicPreferences.getInstance().isShowShuffleButton(1)) {
                emptyView.setButtonVisible(true);
                emptyView.setButtonListener(v -> ActivityMusicSelect.open(activity, musicSet));
            }
        }
        // The list stays in loading state until onUpdate.
        emptyView.setLoading(true);
        if (musicSet.getId() > 0) {
            // Playlists can be reordered by dragging and show no ads. canMove blocks dragging from
            // adapter position 0, and onItemMove checks the bounds of the converted indexes.
            adPositionHelper.setEnabled(false);
            ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.ItemMoveCondition() {
                @Override
                public boolean canMove(int currentPosition) {
                    return currentPosition > 0;
                }
            }));
            touchHelper.attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexHelper(recyclerView, indexBar);
        indexHelper.setAdPositionHelper(adPositionHelper);
        // Looked up in the activity and may be null. attachLocationView and scrollToMusic check
        // for that.
        locationView = activity.findViewById(R.id.recyclerview_location);
        attachLocationView();
        refreshMusicList();
        if (AppDebug.DEBUG) {
            Log.e("FragmentMusic", "onBindView:" + (savedInstanceState == null));
        }
    }

    @Override
    protected void onUpdate(Object params, Object result) {
        emptyView.setLoading(false);
        ListResult listResult = (ListResult) result;
        // setMusics clears playingPosition, so the scrollToMusic call below is what marks the
        // playing song again.
        adapter.setMusics(listResult.musics);
        musicSet.setMusicCount(listResult.count);
        adapter.scrollToMusic(MusicPlayer.getInstance().getCurrentMusic());
        // getItemCount is the count after ads are added, not the raw song count.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
        indexHelper.updateIndex(musicSet, adapter.musicList);
        if (headerHelper != null) {
            headerHelper.setAlbums(listResult.musicSets);
        }
        // Only while the container shows an AlbumMusicFragment and this is an album, artist or
        // genre set. The durations are added into an int; for example, songs of 180000, 200000 and
        // 220000 give 600000.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof AlbumMusicFragment && (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE)) {
            AlbumMusicFragment fragment = (AlbumMusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment != null) {
                int total = 0;
                for (Music music : listResult.musics) total += music.getDuration();
                fragment.setPlayTime(total);
            }
        }
        // Runs after the list is set, so an empty playlist leaves the button selected.
        updateFabState();
    }

    @Override
    public void setupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        // A null fab returns before super.setupFab is called.
        if (fab == null) return;
        super.setupFab(fab, locationView);
        // The floating button is bound only when the list has no shuffle row and the preference
        // allows it. The preference key is -1 for the all-songs set and 1 for every other set.
        if (!showShuffleItem && MusicPreferences.getInstance().isShowShuffleButton(musicSet.getId() != MusicSet.ALL_SONGS ? 1 : -1)) {
            floatingButton = fab;
            updateFabState();
            floatingButton.attachRecyclerView(recyclerView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is selected only for an empty playlist (see updateFabState), so a
                    // click then opens song selection instead of shuffle play.
                    if (v.isSelected()) {
                        ActivityMusicSelect.open(activity, musicSet);
                    } else if (adapter != null) {
                        MusicPlayer.getInstance().shufflePlay(musicSet, adapter.getCurrentMusics());
                    }
                }
            });
        }
        // attachLocationView works on the field set in onViewCreated, while setAllowShown below
        // works on the view passed in as a parameter.
        attachLocationView();
        locationView.setAllowShown(true);
    }

    @Override
    public void showMoreMenu(View v) {
        new MusicSetActionPopup(activity, musicSet).show(v);
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof MusicEvent) {
            // Matching entries are updated in place with copyFrom, then the rows are bound again.
            // The list's order and size stay the same.
            Music music = ((MusicEvent) event).getMusic();
            // Before the first onUpdate the list is null and the event is ignored.
            if (adapter.musicList != null) {
                for (Music item : adapter.musicList) {
                    if (MusicUtil.isEqual(item, music)) item.copyFrom(music);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        // Recent-play and most-played lists change with playback, so these sets reload 500 ms
        // after the view posts the task.
        if (musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() == MusicSet.MOST_PLAYED) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoading();
                    }
                }, 500);
            }
        }
        // Marking is deferred to onResume while the fragment is not resumed.
        if (isResumed()) {
            adapter.scrollToMusic(music);
        } else {
            needsRefresh = true;
        }
    }

    /**
     * Called from onViewCreated and setupFab. playingPosition is an adapter position, so it
     * already counts header and ad rows.
     */
    public void attachLocationView() {
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            locationView.setPosition(adapter.playingPosition);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases ads, the index helper and the location view binding before the base class tears
        // down the view.
        adPositionHelper.destroyAds();
        indexHelper.release();
        detachLocationView();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh stays true after this, so every later resume marks the current song again.
        if (needsRefresh) adapter.scrollToMusic(MusicPlayer.getInstance().getCurrentMusic());
    }

    public void detachLocationView() {
        if (locationView != null) locationView.detachRecyclerView(recyclerView);
    }

    @Override
    public void refreshMusicList() {
        startLoading();
    }

    /**
     * Runs through startLoading, and onUpdate receives the result. The album list is fetched
     * only for artist sets (-4), the only ones with a header.
     */
    @Override
    protected ListResult loadData(Object params) {
        ListResult result = new ListResult();
        List<Music> list = MusicLibrary.getInstance().getMusicList(musicSet);
        // count is the full size of the list, and onUpdate copies it into musicSet.
        result.count = list.size();
        result.musics = list;
        if (musicSet.getId() == MusicSet.ARTIST) {
            result.musicSets = MusicLibrary.getInstance().getAlbumsByArtist(musicSet.getName());
        }
        return result;
    }

    public void playAll() {
        List<Music> currentMusics = adapter.getCurrentMusics();
        // Shows a toast for an empty list; otherwise it shuffle-plays a copy of the adapter's
        // songs.
        if (currentMusics.size() == 0) {
            ToastUtil.show(activity, R.string.list_is_empty);
        } else {
            MusicPlayer.getInstance().shufflePlay(musicSet, currentMusics);
        }
    }

    /**
     * One song row. Through ItemTouchListener, a dragged row is dimmed to 0.8 alpha and restored
     * when it is released.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchListener {
        ImageView albumView;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        PlayStateView stateView;
        Music music;

        public MusicItemHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            stateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.findViewById(R.id.music_item_divider).setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean isSelected) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            durationView.setText(TimeFormat.formatDuration(music.getDuration()));
            ImageLoader.loadMusicArtAnimated(albumView, music, R.drawable.vector_default_music);
            setPlayingState(isSelected);
            // Recycled views may still be dimmed from a drag, so alpha is reset on each bind.
            itemView.setAlpha(1f);
        }

        public void setPlayingState(boolean isPlaying) {
            if (isPlaying) {
                // INVISIBLE keeps the duration's space while the play-state view shows in its
                // place; GONE frees the state view's space.
                durationView.setVisibility(View.INVISIBLE);
                stateView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
            }
        }

        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog.newInstance(music, musicSet).show(getHostFragmentManager(), null);
            } else {
                // Plays a copy of the whole list starting at this song. Mode 1 also opens the
                // player screen; mode 2 does not.
                ArrayList<Music> list = new ArrayList<>(adapter.musicList);
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    MusicPlayer.getInstance().play(musicSet, list, music, 1);
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                } else {
                    MusicPlayer.getInstance().play(musicSet, list, music, 2);
                }
            }
        }

        public boolean onLongClick(View v) {
            // For playlists (positive ids) the long press is not consumed and the editor does not
            // open.
            if (musicSet.getId() > 0) return false;
            ActivityEdit.open(activity, musicSet, music);
            return true;
        }
    }

    /**
     * The shuffle row, which exists only when showShuffleItem is set and the set is top-rated or
     * folder (isShuffleList).
     */
    private class ShuffleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ShuffleHolder(View itemView) {
            super(itemView);
            ImageView sortBtn = itemView.findViewById(R.id.music_item_sort);
            itemView.setOnClickListener(this);
            // The sort button appears only for top-rated, album, genre, folder and artist sets.
            if (musicSet.getId() == MusicSet.TOP_RATED || musicSet.getId() == MusicSet.ALBUM
                    || musicSet.getId() == MusicSet.GENRE || musicSet.getId() == MusicSet.FOLDER
                    || musicSet.getId() == MusicSet.ARTIST) {
                sortBtn.setVisibility(View.VISIBLE);
                sortBtn.setOnClickListener(this);
            } else {
                sortBtn.setVisibility(View.GONE);
            }
            TextView textView = itemView.findViewById(R.id.shuffle_text);
            // The count comes from musicSet at the time the holder is created, as set in onUpdate.
            textView.setText(getString(R.string.shuffle_all) + " (" + musicSet.getMusicCount() + ")");
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.music_item_sort) {
                new MusicSetSortPopup(activity, musicSet).show(v);
            } else {
                MusicPlayer.getInstance().shufflePlay(musicSet, adapter.getCurrentMusics());
            }
        }
    }

    /**
     * Wraps the artist header view. onBindViewHolder returns early for it, so nothing is bound.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

        private List<Music> musicList;
        /**
         * An adapter position, so it counts header and ad rows. -1 means no row is marked.
         */
        private int playingPosition = -1;
        private LayoutInflater inflater;
        private MusicOrderSaver orderSaver;
        /**
         * -1 until getHeaderCount computes the value the first time; after that it is cached.
         */
        private int headerCount = -1;

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            orderSaver = new MusicOrderSaver();
        }

        private boolean isShuffleList() {
            return musicSet.getId() == MusicSet.TOP_RATED || musicSet.getId() == MusicSet.FOLDER;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Converts adapter positions to list indexes. The bounds check then uses getItemCount,
            // which is the count after ads are added.
            fromPosition -= getHeaderCount();
            toPosition -= getHeaderCount();
            if (musicList == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition >= getItemCount() || toPosition <= -1)
                return;
            // Keep the highlighted row on the playing song while rows swap.
            if (playingPosition == fromPosition + 1) {
                playingPosition = toPosition + 1;
            } else if (playingPosition == toPosition + 1) {
                playingPosition = fromPosition + 1;
            }
            Collections.swap(musicList, fromPosition, toPosition);
            // The new order is saved as a copy under the set id.
            orderSaver.saveOrder(new ArrayList<>(musicList), musicSet.getId());
        }

        // Rows shown above the songs: the shuffle row and the artist header.
        public int getHeaderCount() {
            // The value is 0, 1 or 2: one row for shuffle and one for the artist header.
            if (headerCount < 0) {
                headerCount = 0;
                if (showShuffleItem && isShuffleList())
                    ++headerCount;
                if (headerHelper != null)
                    ++headerCount;
            }
            return headerCount;
        }

        public List<Music> getCurrentMusics() {
            // Always returns a new list, which is empty before the first load.
            if (musicList == null) return new ArrayList<>();
            return new ArrayList<>(adapter.musicList);
        }

        @Override
        public int getItemCount() {
            // Song count after adPositionHelper adds ad rows; musicList is still null before the
            // first onUpdate.
            return adPositionHelper.toWrappedCount(ListUtil.sizeOf(musicList));
        }


        public long getItemId(int position) {
            // Pairs with setHasStableIds in onViewCreated: negative-id sets use the position as
            // the id.
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }


        public int getItemViewType(int position) {
            // Position 0 is the artist header if there is one, otherwise the shuffle row if there
            // is one, otherwise a song. Position 1 is the shuffle row only when both header and
            // shuffle row exist. Ad positions are checked after these.
            if (adPositionHelper.isHeaderPosition(position)) {
                if (position == 0) {
                    if (headerHelper != null) return TYPE_HEADER;
                    if (showShuffleItem && isShuffleList()) {
                        return TYPE_SHUFFLE;
                    }
                    return 2;
                } else if (position == 1) {
                    if (headerHelper != null) {
                        if (showShuffleItem && isShuffleList()) {
                            return TYPE_SHUFFLE;
                        }
                    }
                }
            }
            if (adPositionHelper.isAdPosition(position)) return TYPE_AD;
            return 2;
        }

        public void setMusics(List<Music> result) {
            musicList = result;
            // Callers must mark the playing row again afterwards, as onUpdate does.
            playingPosition = -1;
            notifyDataSetChanged();
        }

        public void highlightPosition(int position) {
            // Does nothing if the position is already marked. The old and new rows are notified
            // only if they lie inside the item count, and onBindViewHolder rebinds them against
            // playingPosition.
            if (playingPosition == position) return;
            int oldPosition = playingPosition;
            playingPosition = position;
            if (oldPosition >= 0 && oldPosition < getItemCount()) notifyItemChanged(oldPosition, false);
            if (position >= 0 && position < getItemCount()) notifyItemChanged(position, true);
        }

        void scrollToMusic(Music music) {
            // indexOf gives -1 for a song not in the list or an empty list, and -1 is then
            // converted through the helper.
            int position = musicList != null && !musicList.isEmpty() ? musicList.indexOf(music) : -1;
            int wrappedPosition = adPositionHelper.toWrappedPosition(position);
            highlightPosition(wrappedPosition);
            if (locationView != null) {
                locationView.setPosition(wrappedPosition);
            }
        }


        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and ad rows are handled first, so only shuffle and song rows reach the theme
            // step below.
            if (holder.getItemViewType() == TYPE_HEADER) return;
            if (holder.getItemViewType() == TYPE_AD) {
                NativeAdPositionHelper.NativeAdViewHolder adViewHolder = (NativeAdPositionHelper.NativeAdViewHolder) holder;
                adViewHolder.applyStyle(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            if (holder.getItemViewType() != TYPE_SHUFFLE) {
                // Converts the adapter position back to a list index, skipping header and ad rows.
                Music music = musicList.get(adPositionHelper.toOriginalPosition(position));
                ((MusicItemHolder) holder).bind(music, position == playingPosition);
            }
            ThemeManager.getInstance().applyTheme(holder.itemView);
        }


        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_AD) {
                return new NativeAdPositionHelper.NativeAdViewHolder(adPositionHelper.createAdContainer(R.layout.layout_native_banner_item));
            }
            if (viewType == TYPE_SHUFFLE)
                return new ShuffleHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            // The header view comes from headerHelper rather than being inflated.
            if (viewType == TYPE_HEADER) return new EmptyHolder(headerHelper.getHeaderView());
            return new MusicItemHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        }
    }

    /**
     * Built by loadData and read in onUpdate. count is the size of musics, and musicSets is
     * filled only for set -4.
     */
    private class ListResult {
        int count;
        List<Music> musics;
        ArrayList<MusicSet> musicSets;
    }

}
