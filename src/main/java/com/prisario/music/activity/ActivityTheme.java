/*
 * Lets the user pick the app's theme from a horizontal list of picture and color themes, shown
 * together with a LibraryFragment and a MainControlFragment. The list is loaded through startLoad,
 * loadInBackground and onLoadFinished, and loaded again on each ThemeChangedEvent. Two tabs split
 * the list at firstColorThemeIndex, the first built-in theme: tab clicks scroll the list and
 * scrolling selects the tab. applyTheme prepares a copy of a theme off the UI thread before making
 * it current, and an image returned under request 1 is cropped under request 2 and becomes a new
 * saved picture theme.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.ScaleRelativeLayout;

import java.util.List;

import util.AppContext;
import util.DensityUtil;
import util.MusicUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.fragment.LibraryFragment;
import app.fragment.MainControlFragment;

import app.theme.ColorThemeFactory;
import app.theme.PictureColorTheme;
import app.theme.ThemeChangedEvent;

import app.adapter.ThemeAdapter;

import theme.Theme;
import theme.ThemeManager;

import app.music.helper.ActionGate;
import app.music.helper.MusicPreferences;

import app.download.DownloadRegistry;

import app.tab.TabLayoutUtils;

import com.prisario.crop.ImageCropper;
import com.prisario.crop.ImageCropper.CropOptions;

import image.ImageUtil;

import data.AsyncRunner;

public class ActivityTheme extends BaseActivity {

    /**
     * Position of the first theme with a built-in id; the themes before it belong to the images
     * tab. It stays 0 until a load finds one and keeps its last value if a later load finds none.
     */
    private int firstColorThemeIndex;
    private LinearLayoutManager layoutManager;
    private MenuItem editMenuItem;
    private RecyclerView themeList;
    private TabLayout tabLayout;
    private ThemeAdapter themeAdapter;

    private void onImagesTabClick(View v) {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Scrolls one item past the first built-in theme: with firstColorThemeIndex 4, item 5 is put
     * at the left edge.
     */
    private void onColorsTabClick(View v) {
        layoutManager.scrollToPositionWithOffset(firstColorThemeIndex + 1, 0);
    }

    private void adjustTabIndicator() {
        TabLayoutUtils.adjustIndicator(tabLayout);
    }

    /**
     * The crop keeps the screen's width-to-height ratio and is capped at the screen size; the
     * result goes to the crop output file and comes back under request code 2.
     */
    private void cropImage(Intent data) {
        int width = ScreenUtil.getScreenWidth(this);
        int height = ScreenUtil.getScreenHeight(this);
        CropOptions options = new CropOptions();
        options.setMaxBitmapSize(height);
        ImageCropper.of(data.getData(), Uri.fromFile(ImageUtil.getCropOutputFile()))
                .withAspectRatio(width, height)
                .withMaxResultSize(width, height)
                .withOptions(options)
                .start(this, 2);
    }

    /**
     * Casts the current theme to PictureColorTheme; onThemeChanged shows this item only for type 2
     * themes.
     */
    private boolean onEditMenuClick(MenuItem item) {
        ActivityThemeEdit.start(this, (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme());
        return true;
    }

    /**
     * Runs only when the theme differs from the selected theme. A copy of it is applied, so the
     * list entry stays as it is. prepare runs off the UI thread, and the adapter updates and the
     * save are posted back to it.
     */
    public void applyTheme(final PictureColorTheme theme) {
        // Fetched on the calling thread and handed to the posted callbacks, which save the custom
        // themes through it.
        final ColorThemeFactory themeFactory = (ColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
        if (MusicUtil.notEquals(theme, themeAdapter.getCurrentItem())) {
            final PictureColorTheme clickedTheme = theme.copy(false);
            final Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            // An accent color the user changed away from the theme default is carried over to the
            // clicked theme.
            if (currentTheme.getDefaultThemeColor() != currentTheme.getThemeColor()) {
                clickedTheme.setThemeColor(currentTheme.getThemeColor());
            }
            AsyncRunner.execute(new Runnable() {
                // Both callbacks select the applied theme in the adapter and save the whole list,
                // and they differ only in which theme object they receive.
                private void onNewTheme(PictureColorTheme theme, ColorThemeFactory colorThemeFactory) {
                    themeAdapter.setCurrentItem(theme);
                    colorThemeFactory.saveCustomThemes(themeAdapter.getItems());
                }

                private void onDefaultTheme(PictureColorTheme currentTheme, ColorThemeFactory colorThemeFactory) {
                    themeAdapter.setCurrentItem(currentTheme);
                    colorThemeFactory.saveCustomThemes(themeAdapter.getItems());
                }

                @Override
                public void run() {
                    // When the current theme is type 99, a copy of the clicked theme marked as
                    // type 99 is applied.
                    if (currentTheme.getType() == 99) {
                        PictureColorTheme newTheme = clickedTheme.copyAsType(99, true);
                        newTheme.prepare(ActivityTheme.this);
                        ThemeManager.getInstance().setCurrentTheme(newTheme);
                        // The adapter is given the type 99 copy, not clickedTheme.
                        ActivityTheme.this.runOnUiThread(() -> onNewTheme(newTheme, themeFactory));
                    } else {
                        clickedTheme.prepare(ActivityTheme.this);
                        ThemeManager.getInstance().setCurrentTheme(clickedTheme);
                        ActivityTheme.this.runOnUiThread(() -> onDefaultTheme(clickedTheme, themeFactory));
                    }
                }
            });
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("fragmentContainer".equals(tag)) {
            ((ImageView) view).setImageDrawable(theme.getActivityBackground());
            return true;
        } else if ("titleBackgroundColor".equals(tag)) {
            // Unlike fragmentContainer, this tag is not reported as handled here, so it also
            // reaches super.applyTheme.
            ViewUtil.setBackground(view, theme.getTitleBackground());
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (editMenuItem != null) {
            // The edit item is shown only for type 2 themes.
            editMenuItem.setVisible(theme.getType() == 2);
        }
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.theme);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTheme.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        editMenuItem = toolbar.getMenu().findItem(R.id.menu_edit);
        toolbar.setOnMenuItemClickListener(item -> onEditMenuClick(item));
        ((ScaleRelativeLayout) contentView.findViewById(R.id.scale_relative_layout)).setInterceptTouchEvent(true);
        // The fragments are replaced rather than added, and commitAllowingStateLoss lets the
        // commit go through even after the state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment_container, LibraryFragment.newInstance(),
                        LibraryFragment.class.getSimpleName())
                .replace(R.id.main_control_container, MainControlFragment.newInstance(),
                        MainControlFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        themeList = (RecyclerView) findViewById(R.id.theme_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        themeList.setLayoutManager(layoutManager);
        themeAdapter = new ThemeAdapter(this);
        themeList.setAdapter(themeAdapter);
        // The cast needs the list's parent to use LinearLayout params. In portrait the list is one
        // item size plus 18 dp tall, in landscape a fixed 120 dp.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) themeList.getLayoutParams();
        lp.height = ScreenUtil.isPortrait(this)
                ? ((int) (getResources().getDimension(R.dimen.theme_item_size)
                + DensityUtil.dp2px(this, 18.0f))) : DensityUtil.dp2px(this, 120.0f);
        themeList.setLayoutParams(lp);
        themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition gives -1 when no item is fully shown,
                // which is below any index and selects the images tab; otherwise items before
                // firstColorThemeIndex select images and the rest select colors.
                int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                tabLayout.selectTab(tabLayout
                        .getTabAt(firstPosition < firstColorThemeIndex ? 0 : 1));
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_type_images));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_type_colors));
        tabLayout.getTabAt(0).view.setOnClickListener(this::onImagesTabClick);
        tabLayout.getTabAt(1).view.setOnClickListener(this::onColorsTabClick);
        ViewUtil.runAfterLayout(tabLayout, this::adjustTabIndicator);
        // startLoad runs only after the adapter, layout manager and tabs exist, since
        // onLoadFinished uses them.
        startLoad();

        // On a fresh start the tab depends on the current theme: a built-in id selects the colors
        // tab, any other id the images tab.
        if (savedInstanceState == null) {
            ActionGate.update(this, false);
            ColorThemeFactory themeFactory = ColorThemeFactory.getInstance();
            int selectedIndex = 0;
            if (themeFactory.isBuiltInId(((PictureColorTheme) themeFactory.getCurrentTheme()).getId())) {
                selectedIndex = 1;
            }
            tabLayout.selectTab(tabLayout.getTabAt(selectedIndex));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected Object loadInBackground(Object operation) {
        // Returns the factory's whole theme list, which onLoadFinished receives as result; its
        // order decides firstColorThemeIndex.
        return ((ColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).getThemes(this);
    }

    @Override
    protected void onLoadFinished(Object operation, Object result) {
        List<PictureColorTheme> themes = (List) result;
        themeAdapter.setItems(themes);
        // Finds the first built-in theme; if there is none, firstColorThemeIndex keeps its old
        // value.
        for (int i = 0; i < themes.size(); i++) {
            if (ColorThemeFactory.getInstance().isBuiltInId(themes.get(i).getId())) {
                firstColorThemeIndex = i;
                break;
            }
        }
        // Opening the list clears the new-theme flag.
        if (MusicPreferences.getInstance().isThemeNew()) {
            MusicPreferences.getInstance().setThemeNew(false);
        }
        themeAdapter.setCurrentItem((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme());
        // A current theme in the first three places leaves the list at the start, and a later one
        // is scrolled to the left edge: index 2 gives 0, index 7 gives 7.
        layoutManager.scrollToPositionWithOffset(themeAdapter.indexOfCurrent() < 3 ? 0 : themeAdapter.indexOfCurrent(), 0);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ThemeChangedEvent) {
            startLoad();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Request 1 returns a picked image to crop; request 2 returns the crop result.
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(() -> cropImage(data));
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = ImageCropper.getOutput(data);
            // A missing output URI becomes a null path, which the background task reports with a
            // toast.
            final String path = imageUri != null ? imageUri.getPath() : null;
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (path == null) {
                        ToastUtil.show(getApplicationContext(), R.string.skin_result_null);
                        return;
                    }
                    final PictureColorTheme theme = new PictureColorTheme();
                    Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                    // Picture source 2 marks a user picture, the only kind the factory saves. When
                    // the user has not changed the accent color, the accent falls back to the same
                    // value used as the default accent.
                    theme.setId(100);
                    theme.setPicturePath(path);
                    theme.setThumbPath(path);
                    theme.setPictureFrom(2);
                    theme.setThemeColor(currentTheme.getThemeColor() != currentTheme.getDefaultThemeColor() ? currentTheme.getThemeColor() : 0xFFFEC306);
                    theme.setStatusColor(0xFFFEC306);
                    // If prepare fails, a toast is shown and the theme is neither applied nor
                    // saved.
                    if (!theme.prepare(AppContext.getInstance().getContext())) {
                        ToastUtil.show(getApplicationContext(), R.string.failed);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The prepared theme becomes current, while the list gets a copy of
                            // it, which is selected and saved along with the rest of the list.
                            ThemeManager.getInstance().setCurrentTheme(theme);
                            PictureColorTheme newTheme = theme.copy(false);
                            themeAdapter.addItem(newTheme);
                            themeAdapter.setCurrentItem(newTheme);
                            ((ColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).saveCustomThemes(themeAdapter.getItems());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        DownloadRegistry.release();
        super.onDestroy();
    }
}
