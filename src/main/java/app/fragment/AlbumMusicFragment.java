/*
 * Shows one music set as a screen: a header with the set's artwork, name, count line and play
 * time, a toolbar with sort, search and more actions, and a child MusicListFragment that holds the
 * songs. onViewCreated reads the set from the arguments and binds the views. setupToolbar then
 * picks either a large collapsing artwork header or a plain titled toolbar, starts loading and
 * installs the child list. loadData marks the set as current in MusicLibrary and refreshes its
 * count, and onUpdate fills the header and hides the content when the set is empty. Scrolling
 * fades the header, and a MusicSetUpdateEvent renames the shown set.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import app.dialog.ArtworkDialog;
import app.image.ImageLoader;
import app.music.helper.MusicSetHelper;
import app.music.helper.ToolbarHelper;

import audio.player.music.equalizer.musicplayer.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import event.MusicSetUpdateEvent;

import app.util.AccessChecker;
import util.AppDebug;
import util.ColorUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import base.BaseFragment;

import dialog.HapticUtils;

import theme.Theme;

import visibility.VisibilityHelper;

import player.TimeFormat;

import data.MusicLibrary;

import music.popup.MusicSetActionPopup;
import music.popup.MusicSetSortPopup;

public class AlbumMusicFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * The set on screen, taken from the arguments in onViewCreated. After that it is never null,
     * because getMusicSetArgument falls back to a songs set. onEvent renames it in place.
     */
    private MusicSet musicSet;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView albumImage;
    private TextView nameText;
    private TextView numberText;
    private TextView playTimeText;
    private View topContainer;
    private Toolbar toolbar;
    private View changePictureView;
    private AppCompatImageView shuffleButton;
    private AppCompatImageView moreButton;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Read from the arguments together with musicSet and used by setupToolbar to show or hide the
     * menu_appwall item, so it must be read before setupToolbar runs.
     */
    private boolean showAppWall;

    /**
     * Stores the set and the flag under "set" and "showAppWall", the same keys getMusicSetArgument
     * reads back. Arguments are kept when the fragment is re-created, unlike constructor fields.
     */
    public static AlbumMusicFragment newInstance(MusicSet set, boolean showAppWall) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        bundle.putBoolean("showAppWall", showAppWall);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shared by onUpdate and onEvent so both show the same title. Only the FAVORITE set has its
     * display path upper-cased.
     */
    private String getAlbumTitle() {
        String title = MusicSetHelper.getDisplayPath(musicSet);
        if (musicSet.getId() == MusicSet.FAVORITE) {
            title = title.toUpperCase();
        }
        return title;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged "imageButton2" get a background from ColorUtil.withAlpha(0, themeColor).
        // Returning true marks the tag as handled, so the base class does not style it again.
        // Every other tag goes to super.
        if ("imageButton2".equals(tag)) {
            ViewUtil.setBackgroundColor(view, ColorUtil.withAlpha(0, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadData(Object param) {
        // Records the set as current and refreshes its count before onUpdate reads
        // musicSet.getCount() to decide visibility. The same instance is returned, and onUpdate
        // works from the field, not the result.
        MusicLibrary.getInstance().setCurrentMusicSet(musicSet);
        MusicLibrary.getInstance().updateSetCount(musicSet);
        return musicSet;
    }

    private MusicSet getMusicSetArgument() {
        Bundle bundle = getArguments();
        MusicSet musicSet = null;
        if (bundle != null) {
            musicSet = bundle.getParcelable("set");
            showAppWall = bundle.getBoolean("showAppWall");
        }
        // With no bundle, or no parcelable under "set", this falls back to a songs set built by
        // MusicSetHelper, so later code can use musicSet without null checks. Without a bundle,
        // showAppWall stays false.
        return musicSet == null ? MusicSetHelper.createSongsSet(activity) : musicSet;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must come first, because the debug log, setupToolbar and every handler read musicSet.
        musicSet = getMusicSetArgument();
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        if (AppDebug.DEBUG) {
            Log.e("FragmentAlbumMusic", "onBindView:" + musicSet.toString());
        }

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // The navigation icon acts as a back press for this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarHelper.initToolbar(toolbar);
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);

        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);

        albumImage = rootView.findViewById(R.id.musicset_album);
        changePictureView = rootView.findViewById(R.id.change_picture);

        appBar = this.rootView.findViewById(R.id.appbar_layout);
        // Registering makes onOffsetChanged run as the app bar scrolls, which fades topContainer
        // and swaps the collapsing title.
        appBar.addOnOffsetChangedListener(this);

        topContainer = rootView.findViewById(R.id.top_container);
        nameText = rootView.findViewById(R.id.name_tv);

        numberText = rootView.findViewById(R.id.number_tv);

        playTimeText = rootView.findViewById(R.id.play_time_tv);

        shuffleButton = rootView.findViewById(R.id.menu_shuffle);
        // Forces a white tint on the shuffle icon, whatever the theme.
        ImageViewCompat.setImageTintList(shuffleButton, ColorStateList.valueOf(Color.WHITE));
        shuffleButton.setOnClickListener(this);

        moreButton = rootView.findViewById(R.id.menu_more);
        moreButton.setOnClickListener(this);

        changePictureView = rootView.findViewById(R.id.change_picture);
        setupToolbar();
    }

    /**
     * Chooses the header style by set type, then starts loading and installs the child song list.
     * On a phone 1080 px wide, the large header is (int)(1080 * 0.65) = 702 px tall; on a tablet
     * the factor 0.5 gives 540 px.
     */
    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        float heightFactor = ScreenUtil.isTablet(activity) ? 0.5F : 0.65F;
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // sets -5, -4 and -8 get the large header with artwork
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            params.height = (int) (screenWidth * heightFactor);
            collapsingToolbar.setLayoutParams(params);
            ImageLoader.loadSetArt(albumImage, musicSet, R.drawable.vector_default_music_middle);
            // In the large-header branch the toolbar's more item is hidden, and the header's own
            // moreButton opens MusicSetActionPopup through onClick.
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
            // Only these set types make change_picture clickable, and a click opens ArtworkDialog.
            changePictureView.setOnClickListener(this);
            updateAlbumImageSize();
        } else {
            // Other sets get no artwork header: the toolbar comes back collapsed on any downward
            // scroll. The collapsing title is disabled so that only the Toolbar title shows, which
            // also keeps onUpdate from loading artwork.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
            toolbar.setTitle(MusicSetHelper.getDisplayPath(musicSet));
            topContainer.setVisibility(View.GONE);
            collapsingToolbar.setTitleEnabled(false);
        }
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(showAppWall);
        // Loading is started here; onUpdate fills the texts once the data is back.
        reloadData();
        // The child fragment manager is used only while the fragment has a host.
        // commitAllowingStateLoss lets the swap go ahead even after state is saved, and replace
        // with a class-name tag keeps a single list in the container.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment.class.getName())
                    .commitAllowingStateLoss();
            activity.updateTitle();
        }
    }

    /**
     * Makes the artwork square, with a side of screen width times 0.46 on a phone or 0.36 on a
     * tablet; 1080 px gives 496 px. The cast requires albumImage to sit in a ConstraintLayout.
     */
    private void updateAlbumImageSize() {
        if (albumImage != null) {
            float widthFactor = ScreenUtil.isTablet(activity) ? 0.36F : 0.46F;
            int newSize = (int) (ScreenUtil.getScreenWidth(activity) * widthFactor);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) albumImage.getLayoutParams();
            params.width = newSize;
            params.height = newSize;
            albumImage.setLayoutParams(params);
        }
    }

    @Override
    protected void onUpdate(Object param, Object result) {
        // isTitleEnabled is true only in the large-header branch of setupToolbar, so artwork
        // reloads only there, and never once the activity is destroyed.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            ImageLoader.loadSetArt(albumImage, musicSet, R.drawable.vector_default_music_middle);
        }
        toolbar.setTitle(getAlbumTitle());
        // The collapsing title mirrors the toolbar title, but onOffsetChanged replaces it with ""
        // whenever the bar is not fully collapsed.
        collapsingToolbar.setTitle(toolbar.getTitle());
        nameText.setText(MusicSetHelper.getDisplayPath(musicSet));
        numberText.setText(MusicSetHelper.getDisplayTitle(musicSet));
        // An empty set hides the whole coordinator layout.
        VisibilityHelper.setVisible(coordinatorLayout, musicSet.getCount() > 0);

    }

    @Override
    public void setupFab(final CustomFloatingActionButton fab, final RecyclerLocationView locationView) {
        super.setupFab(fab, locationView);
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                        if (fragment != null) {
                            fragment.setupFab(fab, locationView);
                        }
                    }
                }
            });
        }
    }

    public void collapseAppBar() {
        // Collapses at once, without animation.
        appBar.setExpanded(false, false);
    }

    public void setPlayTime(int time) {
        // The value is formatted by TimeFormat; this fragment never sets it itself.
        playTimeText.setText(TimeFormat.format(time));
    }

    @Override
    public void onEvent(Object msg) {
        super.onEvent(msg);
        if (msg instanceof MusicSetUpdateEvent) {
            MusicSetUpdateEvent event = (MusicSetUpdateEvent) msg;
            MusicSet oldPlayList = event.getOldSet();
            MusicSet newPlayList = event.getNewSet();
            // The rename applies when the shown set equals either the old or the new set. Only the
            // name is copied, then both titles are refreshed.
            if (oldPlayList.equals(musicSet) || newPlayList.equals(musicSet)) {
                musicSet.setName(newPlayList.getName());
                toolbar.setTitle(getAlbumTitle());
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the header more button, the shuffle button and change_picture. The last is
        // clickable only for the large-header set types.
        switch (v.getId()) {
            case R.id.menu_more:
                new MusicSetActionPopup(activity, musicSet).show(toolbar);
                break;
            case R.id.menu_shuffle:
                // The cast relies on setupToolbar having put a MusicListFragment in the container.
                // Shuffle starts playAll on it.
                MusicListFragment fragment = (MusicListFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                if (fragment != null) {
                    fragment.playAll();
                }
                break;
            case R.id.change_picture:
                ArtworkDialog.newInstance(ArtworkRequest.of(musicSet))
                        .show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Calls HapticUtils.dismissAll before the base class tears down the view.
        HapticUtils.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                // Acts only when AccessChecker allows it. It returns false when the item has no
                // view in the toolbar, which is the only path that does not report the click as
                // handled. Otherwise the child BaseFragment shows its more menu anchored on the
                // toolbar.
                if (AccessChecker.isAccessible()) {
                    if (toolbar.findViewById(item.getItemId()) == null) return false;
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).showMoreMenu(toolbar);
                    }
                }
                break;
            case R.id.menu_sort:
                View view = toolbar.findViewById(item.getItemId());
                // The sort popup needs an anchor view. Without one the click is still consumed,
                // but nothing is shown.
                if (view == null) return true;
                new MusicSetSortPopup(activity, musicSet).show(view);
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // fraction is the collapsed share of the scroll range: a range of 600 and an offset of
        // -300 give 0.5, so the header alpha is 0.5. When the range is 0, fraction stays 0 and the
        // division is skipped.
        int offset = Math.abs(verticalOffset);
        float scrollRange = appBarLayout.getTotalScrollRange();
        float fraction = 0F;
        if (scrollRange > 0) {
            fraction = Math.abs(offset) / scrollRange;
        }
        topContainer.setAlpha(1 - fraction);
        // A title appears only when fully collapsed. A null display path leaves the previous
        // collapsing title in place.
        if (fraction == 1) {
            if (MusicSetHelper.getDisplayPath(musicSet) == null) return;
            collapsingToolbar.setTitle(MusicSetHelper.getDisplayPath(musicSet));
        } else {
            collapsingToolbar.setTitle("");
        }
    }

    @Override
    public void reloadData() {
        // Reloading goes through startLoading, the same entry that setupToolbar uses.
        startLoading();
    }
}
