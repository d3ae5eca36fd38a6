/*
 * Lists all music sets of one type as a vertical list or a grid, with native ad slots placed
 * between them. The arguments give setId (ALBUM by default) and an optional artist. onViewCreated
 * builds the adapter, picks the layout from preferences, sets up the empty view and index bar,
 * then loads. loadData gathers either the artist's albums or the library's sets, adding directory
 * and hidden-folder entries for FOLDER, and onUpdate passes them to the adapter, the empty view
 * and the index. Adapter positions include ad slots, which NativeAdPositionHelper maps back to
 * list indices. Library, scan and view-type events reload or re-lay the list.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MusicSetMenuDialog;
import app.image.ImageLoader;
import app.image.MusicIconRes;
import app.music.helper.ActionGate;
import app.music.helper.MusicPreferences;
import app.music.helper.MusicSetHelper;
import app.music.helper.NativeAdPositionHelper;
import app.theme.TagThemeApplier;
import app.ui.EmptyView;

import audio.player.music.equalizer.musicplayer.R;

import adapter.ItemAdapter;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.SpacingItemDecoration;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import event.LibraryChangedEvent;
import event.ScanFinishedEvent;
import event.ViewTypeEvent;

import java.io.File;
import java.util.List;

import util.DensityUtil;
import app.util.ListUtil;
import app.util.TextUtil;
import util.ViewUtil;

import base.BaseFragment;

import theme.Theme;
import theme.ThemeManager;

import music.popup.MusicSetsMorePopup;

import data.MusicLibrary;

/**
 * Shows the music sets of one set type (setId) as a list or a grid, with native ad slots inserted
 * by adPositionHelper between the sets.
 */
public class MusicSetListFragment extends BaseFragment {
    /**
     * View type for ad slots. It must differ from 2 (grid rows) and from the adapter's default
     * list type.
     */
    private static final int VIEW_TYPE_NATIVE = 5000;
    private EmptyView emptyView;
    private MusicRecyclerView recyclerView;
    private IndexHelper indexHelper;
    private MusicSetAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private NativeAdPositionHelper adPositionHelper;
    /**
     * Kept so that the old decoration can be removed before a new one is added; without that,
     * spacing would stack on each switch.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private int setId;
    /**
     * Read from an "artist" string argument, which newInstance does not add. When present with
     * ALBUM, loadData lists only that artist's albums.
     */
    public String artist;
    /**
     * Tablets get 16 dp padding and 8 dp spacing; phones get 0 for both. A new decoration is
     * always added, so callers remove the previous one first.
     */
    private void updateItemDecoration() {
        int padding = 0;
        int space = 0;

        if (isTablet) {
            padding = DensityUtil.dp2px(activity, 16f);
            space = DensityUtil.dp2px(activity, 8f);
        }

        itemDecoration = new SpacingItemDecoration(padding, space);

        recyclerView.setPadding(padding, space, padding, space);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public static MusicSetListFragment newInstance(int id) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Re-applies the divider tag so the dividers follow the new theme.
        ThemeManager.getInstance().applyTag(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.setId = getArguments().getInt("setId", MusicSet.ALBUM);
            this.artist = getArguments().getString("artist", null);
        } else {
            this.setId = MusicSet.ALBUM;
        }

        // Created before the adapter and the layout manager, since item counts, view types and
        // span sizes all ask it about ad positions.
        adPositionHelper = new NativeAdPositionHelper(activity, true);
        recyclerView = rootView.findViewById(R.id.recyclerview);

        adapter = new MusicSetAdapter(inflater);
        // getItemId returns the position, so an id stays tied to a slot rather than to a set.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // the folder list (-6) is always shown as a list
        int viewType = setId == MusicSet.FOLDER ? 0 : MusicPreferences.getInstance().getViewAs(setId);
        // A preference value of 1 selects the grid; any other value gives the list.
        updateLayoutManager(viewType);

        emptyView = new EmptyView(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // The empty icon and show-when-empty behaviour apply only to the general list, not to an
        // artist's album list.
        if (this.artist == null) {
            emptyView.setShowWhenEmpty(true);
            emptyView.setShowIcon(true);
        }
        emptyView.setEmptyText(activity.getString(R.string.rescan_library));
        emptyView.setButtonClickListener(v -> AndroidUtil.start(activity, ScanMusicActivity.class));
        // The rescan button is visible until the first onUpdate hides it.
        emptyView.setButtonVisible(true);

        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexHelper(recyclerView, indexBar);
        indexHelper.setAdPositionHelper(adPositionHelper);

        reloadData();
    }

    @Override
    protected void onUpdate(Object param, Object result) {
        // After any load the rescan button is hidden, so a later empty state shows only the text.
        emptyView.setButtonVisible(false);
        MusicSetHolder holder = (MusicSetHolder) result;
        if (adapter != null) {
            adapter.setItems(holder.musicSets);
            // The count includes ad slots as mapped by toWrappedCount.
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
            }else {
                emptyView.hideEmpty();
            }
            // Gives the index bar the raw sets, not the ad-wrapped positions.
            indexHelper.update(setId, holder.musicSets);
        }
    }

    @Override
    public void setupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        // This list has no FAB action: the action is cleared and the location view is kept hidden.
        if (fab == null) return;
        fab.setSelected(fab.isSelected());
        fab.setAction(null, null);
        locationView.setAllowShown(false);
    }

    @Override
    public void showMoreMenu(View view) {
        // Passes the adapter's current list, which is null before the first load.
        new MusicSetsMorePopup(activity, setId, adapter.musicSets).show(view);
    }

    @Override
    public void onEvent(Object msg) {
        super.onEvent(msg);
        // A library change or a finished scan reloads the sets; a ViewTypeEvent only re-lays the
        // list when its setId matches.
        if (msg instanceof LibraryChangedEvent || msg instanceof ScanFinishedEvent) {
            startLoading();
        } else if (msg instanceof ViewTypeEvent) {
            if (((ViewTypeEvent) msg).getSetId() == setId) {
                updateLayoutManager(((ViewTypeEvent) msg).getViewType());
            }
        }
    }

    @Override
    protected MusicSetHolder loadData(Object param) {
        MusicSetHolder holder = new MusicSetHolder();
        // -5 with an artist argument lists the sets of that artist
        if (setId == MusicSet.ALBUM && artist != null) {
            holder.musicSets = MusicLibrary.getInstance().getAlbumsByArtist(artist);
        } else {
            holder.musicSets = MusicLibrary.getInstance().getSets(setId);

            // the folder list gets the directory and hidden folders entries appended
            if (setId == MusicSet.FOLDER) {
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    // Appended after the library's folders, so these entries always come last,
                    // each behind its own preference (on by default).
                    holder.musicSets.add(MusicSetHelper.createDirectorySet(activity));
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    holder.musicSets.add(MusicSetHelper.createHiddenFoldersSet(activity));
                }
            }
        }
        MusicLibrary.getInstance().setUpdateFlag(-1);
        return holder;
    }

    /**
     * Switches between grid and list. The grid has 3 columns on a tablet and 2 on a phone. On a
     * phone an ad position spans 2 columns and every set spans 1, so ads take a full row. The list
     * clears padding and adds no decoration. Does nothing before the RecyclerView exists.
     */
    public void updateLayoutManager(int viewType) {
        if (recyclerView == null)
            return;
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        if (viewType == 1) {
            updateItemDecoration();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, isTablet ? 3 : 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adPositionHelper.isAdPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            layoutManager = gridLayoutManager;
            // gridMode changes the view type (2) and the item layout for holders created from now
            // on.
            adapter.setGridMode(true);
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            adapter.setGridMode(false);
        }
        recyclerView.setLayoutManager(layoutManager);

        ThemeManager.getInstance().applyTag(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only grid mode rebuilds the spacing and resets the span count, because isTablet decides
        // both and can change with the configuration.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isTablet ? 3 : 2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the ads and the index helper before the base class tears down the view.
        adPositionHelper.destroyAds();
        indexHelper.release();
        super.onDestroyView();
    }

    @Override
    public void reloadData() {
        startLoading();
    }

    // ================= Adapter =================
    private class MusicSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the first setItems; positions in it are original indices, not adapter
         * positions.
         */
        private List<MusicSet> musicSets;
        private LayoutInflater inflater;
        private boolean gridMode;

        public MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<MusicSet> items) {
            this.musicSets = items;
            notifyDataSetChanged();
        }

        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public int getItemCount() {
            // The total is the set count plus ad slots, as computed by toWrappedCount.
            return adPositionHelper.toWrappedCount(ListUtil.size(musicSets));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (adPositionHelper.isAdPosition(position)) {
                return VIEW_TYPE_NATIVE;
            }
            // Grid rows use type 2; list rows use the default type 0 of RecyclerView.Adapter.
            return gridMode ? 2 : super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad holders need no per-position binding. Set rows convert the wrapped position to a
            // list index through toOriginalPosition.
            if (holder.getItemViewType() == VIEW_TYPE_NATIVE) return;
            ((MusicSetViewHolder) holder).bind(musicSets.get(adPositionHelper.toOriginalPosition(position)), gridMode);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_NATIVE) {
                NativeAdPositionHelper.NativeAdViewHolder adHolder = new NativeAdPositionHelper.NativeAdViewHolder(adPositionHelper.createAdContainer(R.layout.layout_native_banner_item));
                adHolder.applyStyle(ThemeManager.getInstance().getCurrentTheme());
                return adHolder;
            }
            // Grid items in grid mode, the folder row for FOLDER lists, and the album row for
            // every other list.
            int resId = gridMode ? R.layout.fragment_album_grid_item : setId == MusicSet.FOLDER ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
            return new MusicSetViewHolder(inflater.inflate(resId, parent, false));
        }
    }

    // ================= ViewHolder =================
    private class MusicSetViewHolder extends ItemAdapter.ItemViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        TextView descriptionText;
        MusicSet musicSet;

        public MusicSetViewHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_album);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_artist);
            descriptionText = view.findViewById(R.id.music_item_des);

            itemView.setOnClickListener(this);

            menuButton.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void openAlbum() {
            ActivityAlbumMusic.open(activity, musicSet, true);
        }

        public void bind(MusicSet musicSet, boolean gridMode) {
            this.musicSet = musicSet;
            if (musicSet.getId() == MusicSet.FOLDER) {
                // The folder icon depends on whether TextUtil.isHidden accepts the folder name.
                ImageLoader.loadSetArtAnimated(albumImage, musicSet, MusicIconRes.getFolderIconRes(TextUtil.isHidden(musicSet.getName())));
            } else {
                ImageLoader.loadSetArtAnimated(albumImage, musicSet, MusicIconRes.getIconForSetTypeRes(musicSet.getId(), gridMode));
            }
            if (musicSet.getId() == MusicSet.FOLDER){
                // A folder's title is the last path segment, so "/storage/Music/Rock" shows
                // "Rock", while the artist line shows the full path.
                titleText.setText(new File(musicSet.getName()).getName());
            }else {
                titleText.setText(musicSet.getName());
            }

            // -14: hidden folders entry, -16: music directory entry
            boolean isSpecialFolder = musicSet.getId() == MusicSet.HIDDEN_FOLDERS || musicSet.getId() == MusicSet.DIRECTORY;
            // The directory and hidden-folder entries hide the secondary texts and the menu
            // button, so they appear as plain links.
            ViewUtil.setVisible(artistText, !isSpecialFolder);
            ViewUtil.setVisible(menuButton, !isSpecialFolder);
            if (descriptionText != null) {
                ViewUtil.setVisible(descriptionText, !isSpecialFolder);
            }

            if (musicSet.getId() == MusicSet.ARTIST) {
                artistText.setText(MusicSetHelper.getDisplayTitle(musicSet));
            } else if (musicSet.getId() == MusicSet.FOLDER) {
                artistText.setText(musicSet.getName());
                // Some folder layouts have no description view; binding stops there.
                if (descriptionText == null) return;
                descriptionText.setText(MusicSetHelper.getSongCountText(musicSet.getCount()));
            } else {
                artistText.setText(MusicSetHelper.getSongCountText(musicSet.getCount()));
            }

        }

        @Override
        public void onClick(View v) {
            // The menu button opens MusicSetMenuDialog. The two special entries open their own
            // activities, and any other set opens the album screen only if ActionGate.runIfAllowed
            // lets openAlbum run.
            if (v == menuButton) {
                MusicSetMenuDialog.newInstance(musicSet).show(getFragmentManager(), null);
            } else if (musicSet.getId() == MusicSet.HIDDEN_FOLDERS) {
                ActivityHiddenFolders.start(activity);
            } else if (musicSet.getId() == MusicSet.DIRECTORY) {
                ActivityMusicDirectory.start(activity);
            } else {
                ActionGate.runIfAllowed(activity, true, this::openAlbum);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press opens the edit screen with the whole current list, except for the two
            // special entries. The press is reported as handled in every case.
            if (musicSet.getId() != MusicSet.HIDDEN_FOLDERS && musicSet.getId() != MusicSet.DIRECTORY) {
                ActivityMusicSetEdit.start(activity, setId, adapter.musicSets, musicSet);
            }
            return true;
        }
    }

    /**
     * Wraps the loaded list as the result passed from loadData to onUpdate.
     */
    private class MusicSetHolder {
        List<MusicSet> musicSets;
    }
}
