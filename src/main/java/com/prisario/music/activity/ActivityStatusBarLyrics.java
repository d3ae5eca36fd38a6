/*
 * Edits the settings of the floating status-bar lyric view, which are held in one config object
 * taken from StatusBarLyricManager. Each user change goes to a manager setter first, and the rows
 * and seek bars are then redrawn from lyricConfig, so the screen shows what that object holds.
 * initViews fills every view field and the config reference, so it must run before any handler.
 * Turning the lyric on needs the overlay permission: onEnableClick asks for it, onRestart checks
 * the answer under the same request code, and onResume turns a running lyric off if the permission
 * is missing.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import app.adapter.ColorListAdapter;
import app.music.helper.DialogBuilders;

import decoration.SpaceItemDecoration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import util.ArrayUtils;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import dialog.ConfirmDialog;
import dialog.HapticUtils;
import dialog.ListDialog;

import theme.Theme;
import theme.ThemeManager;

import statusbar.StatusBarLyricConfig;
import statusbar.StatusBarLyricManager;

import permission.OverlayPermissionHelper;

/**
 * The activity listens to all five seek bars itself, and onProgressChanged tells them apart by
 * reference.
 */
public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarListener {

    /**
     * Entry 0 is overwritten with the current theme's accent color in initViews. The array is
     * static, so that change is shared by every instance and lasts after this screen closes.
     */
    public static final int[] PALETTE_COLORS = {0xFF0000FF, 0xFF00C535, 0xFF026FC4, 0xFF3E6BFF, 0xFF9153FF, 0xFFE9A900, 0xFFF33A00, 0xFFFF1181, 0xFFE30000, 0xFF000000};

    // Content types stored in the lyric config
    private static final int DISPLAY_LYRIC = 0;
    /**
     * The dialog lists the title first and the lyric second, so list positions are the reverse of
     * these values: position 0 means DISPLAY_TITLE (1) and position 1 means DISPLAY_LYRIC (0).
     */
    private static final int DISPLAY_TITLE = 1;

    private ColorListAdapter colorAdapter;
    /**
     * Kept so syncSettingsToViews can scroll the palette to the selected color.
     */
    private LinearLayoutManager layoutManager;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;
    private RecyclerView colorList;
    private ScrollView settingScrollView;
    /**
     * The three groups of setting rows; setLyricEnabled greys out all of them except the enable
     * row in the first group.
     */
    private ViewGroup preferenceContainer1;
    private ViewGroup preferenceContainer2;
    private ViewGroup preferenceContainer3;
    private SeekBar xSeekBar;
    private SeekBar ySeekBar;
    private SeekBar widthSeekBar;
    private SeekBar fontSizeSeekBar;
    private SeekBar alphaSeekBar;
    /**
     * Assigned only in initViews; the handlers read it back right after each manager call to
     * decide what the views show.
     */
    private StatusBarLyricConfig lyricConfig;
    private Toolbar toolbar;

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Only the reset item does anything, and false is returned for every item, handled or not.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_reset) {
            showResetDialog();
        }
        return false;
    }

    /**
     * Flips the clickable flag through the manager, then takes the row's selected state from
     * lyricConfig rather than from the value just computed.
     */
    private void onClickableClick(View v) {
        StatusBarLyricManager.getInstance().setClickable(!lyricConfig.isClickable());
        clickableItem.setSelected(lyricConfig.isClickable());
    }

    private void onEnableClick(View v) {
        boolean enable = !lyricConfig.isEnabled();
        // Turning the lyric on without the overlay permission only starts a permission request
        // under code 0x3011 and leaves the views and config unchanged.
        if (enable && !OverlayPermissionHelper.hasPermission(this)) {
            OverlayPermissionHelper.requestPermission(this, getResources().getString(R.string.float_window_permission_tip), 0x3011);
            return;
        }
        setLyricEnabled(enable);
        StatusBarLyricManager.getInstance().setEnabled(enable);
    }

    /**
     * The row argument is not used; only the manager's clickable flag is set, to the value the row
     * passes to its change listener.
     */
    private static void applyClickable(PreferenceItemView itemView, boolean clickable) {
        StatusBarLyricManager.getInstance().setClickable(clickable);
    }

    private void onGravityClick(View v) {
        showGravityDialog();
    }

    private void onContentClick(View v) {
        showContentDialog();
    }

    /**
     * The color comes from the palette adapter; the manager stores it and the adapter marks it
     * selected, while position and view are not used.
     */
    private void onColorSelected(Integer color, View view, int position) {
        StatusBarLyricManager.getInstance().setColor(color);
        colorAdapter.setSelectedColor(color);
    }

    /**
     * Called from the permission check in onRestart; a refusal leaves the lyric off.
     */
    private void onOverlayPermissionResult(boolean granted) {
        if (granted) {
            setLyricEnabled(true);
            StatusBarLyricManager.getInstance().setEnabled(true);
        }
    }

    private void onContentItemSelected(AdapterView<?> parent, View view, int position, long id) {
        HapticUtils.dismissAll();
        // Any position other than 1, not just 0, selects DISPLAY_TITLE.
        int contentType = (position == 1) ? DISPLAY_LYRIC : DISPLAY_TITLE;
        StatusBarLyricManager.getInstance().setContentType(contentType);
        updateContentTips(contentType);
    }

    private void onGravityItemSelected(AdapterView<?> parent, View view, int position, long id) {
        HapticUtils.dismissAll();
        // Position 0, the left entry, gives START | CENTER_VERTICAL and any other position gives
        // CENTER, the only value that updateGravityTips and showGravityDialog treat as centered.
        int gravity = (position != 0) ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        StatusBarLyricManager.getInstance().setGravity(gravity);
        updateGravityTips(gravity);
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        HapticUtils.dismissAll();
        StatusBarLyricManager.getInstance().reset();
        // Re-applies the reset config to the rows, the seek bars and the color selection.
        clickableItem.setSelected(lyricConfig.isClickable());
        updateGravityTips(lyricConfig.getGravity());
        updateContentTips(lyricConfig.getContentType());
        syncSettingsToViews();
    }

    /**
     * Changes views only, and callers update the manager themselves. While the lyric is off, every
     * setting except the enable row is greyed out and all toolbar items, reset included, are
     * hidden.
     */
    private void setLyricEnabled(boolean enabled) {
        enableItem.setSelected(enabled);
        // The enable row sits in the first container, so that container is walked child by child
        // to keep the row usable.
        for (int i = 0; i < preferenceContainer1.getChildCount(); i++) {
            View child = preferenceContainer1.getChildAt(i);
            if (child != enableItem) {
                ViewUtil.setDisabled(child, !enabled);
            }
        }
        ViewUtil.setDisabled(preferenceContainer2, !enabled);
        ViewUtil.setDisabled(preferenceContainer3, !enabled);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enabled);
        }
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, ActivityStatusBarLyrics.class);
        ctx.startActivity(intent);
    }

    /**
     * Any value other than DISPLAY_LYRIC shows the title text.
     */
    private void updateContentTips(int contentType) {
        contentItem.setTips(contentType == DISPLAY_LYRIC ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    /**
     * Only exact Gravity.CENTER counts as centered; START | CENTER_VERTICAL and any other value
     * show the left text.
     */
    private void updateGravityTips(int gravity) {
        gravityItem.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    /**
     * Each stored value is a fraction of the bar's range, the inverse of onProgressChanged, and is
     * turned into progress by multiplying by getMax and truncating. With max 100, a stored 0.337
     * gives progress 33.
     */
    private void syncSettingsToViews() {
        xSeekBar.setProgress((int) (xSeekBar.getMax() * lyricConfig.getPositionX()));
        ySeekBar.setProgress((int) (ySeekBar.getMax() * lyricConfig.getPositionY()));
        widthSeekBar.setProgress((int) (widthSeekBar.getMax() * lyricConfig.getWidth()));
        fontSizeSeekBar.setProgress((int) (fontSizeSeekBar.getMax() * lyricConfig.getFontSize()));
        alphaSeekBar.setProgress((int) (alphaSeekBar.getMax() * lyricConfig.getAlpha()));
        colorAdapter.setSelectedColor(lyricConfig.getColor());
        // A color not found in the palette gives -1, so the list is not scrolled, though the
        // adapter still marks the color.
        final int position = ArrayUtils.indexOf(PALETTE_COLORS, lyricConfig.getColor());
        if (position >= 0) {
            // Posted so the scroll runs after the RecyclerView's pending layout instead of during
            // initViews.
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }
    }

    private void showContentDialog() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.sbar_lyric_content_title));
        items.add(getString(R.string.sbar_lyric_content_lyric));
        ListDialog.ListDialogBuilder builder = DialogBuilders.createListBuilder(this);
        builder.title = getString(R.string.sbar_lyric_content);
        builder.items = items;
        // Index 1 is the lyric entry and index 0 the title entry, matching the order in which they
        // were added above.
        builder.selectedIndex = (lyricConfig.getContentType() == DISPLAY_LYRIC) ? 1 : 0;
        builder.itemClickListener = (parent, view, position, id) -> onContentItemSelected(parent, view, position, id);
        ListDialog.show(this, builder);
    }

    private void showGravityDialog() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.sbar_lyric_gravity_left));
        items.add(getString(R.string.sbar_lyric_gravity_center));
        ListDialog.ListDialogBuilder builder = DialogBuilders.createListBuilder(this);
        builder.title = getString(R.string.sbar_lyric_gravity);
        builder.items = items;
        // Any gravity but exact CENTER highlights the left entry.
        builder.selectedIndex = lyricConfig.getGravity() == Gravity.CENTER ? 1 : 0;
        builder.itemClickListener = (parent, view, position, id) -> onGravityItemSelected(parent, view, position, id);
        ListDialog.show(this, builder);
    }

    private void showResetDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(this);
        builder.title = getString(R.string.sbar_lyric_reset);
        builder.message = getString(R.string.sbar_lyric_reset_msg);
        builder.positiveText = getString(R.string.confirm);
        builder.negativeText = getString(R.string.cancel);
        // Only the positive button gets a listener here, so cancelling leaves the config as it is.
        builder.positiveListener = (dialog, which) -> onResetConfirmed(dialog, which);
        ConfirmDialog.show(this, builder);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress becomes a fraction of the bar's range, which the matching setter stores:
            // with max 200, progress 50 gives 0.25.
            float ratio = progress / (float) seekBar.getMax();
            if (seekBar == xSeekBar) {
                StatusBarLyricManager.getInstance().setPositionX(ratio);
            } else if (seekBar == ySeekBar) {
                StatusBarLyricManager.getInstance().setPositionY(ratio);
            } else if (seekBar == widthSeekBar) {
                StatusBarLyricManager.getInstance().setWidth(ratio);
            } else if (seekBar == fontSizeSeekBar) {
                StatusBarLyricManager.getInstance().setFontSize(ratio);
            } else if (seekBar == alphaSeekBar) {
                StatusBarLyricManager.getInstance().setAlpha(ratio);
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged in the layout are styled here; returning true marks the tag as handled, and
        // any other tag goes to the base class.
        if ("seekBar".equals(tag)) {
            int cornerRadius = DensityUtil.dp2px(view.getContext(), 3.0f);
            int thumbColor = theme.getThemeColor();
            // The track background depends only on whether the theme is light, while the thumb and
            // the filled part use the theme color, with 3 dp corners.
            int bgColor = theme.isLight() ? 0x1A000000 : 0x26FFFFFF;
            ((SeekBar) view).setThumbColor(thumbColor);
            ((SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(bgColor, thumbColor, cornerRadius));
            return true;
        } else if ("settingContent".equals(tag)) {
            view.setBackgroundColor(theme.isLight() ? 0xFFF5F5F5 : 0);
            return true;
        } else if ("settingGroup".equals(tag)) {
            // Each settings group gets a 6 dp rounded background whose color depends on whether
            // the theme is light.
            int groupColor = theme.isLight() ? 0xFFFFFFFF : 0x0FFFFFFF;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 6.0f), groupColor));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));

        settingScrollView = (ScrollView) findViewById(R.id.setting_scroll_view);
        // Must be set before the tip updates and handlers below, all of which read it.
        lyricConfig = StatusBarLyricManager.getInstance().getConfig();

        preferenceContainer1 = (ViewGroup) findViewById(R.id.preference_sbar_lyric_container_1);
        preferenceContainer2 = (ViewGroup) findViewById(R.id.preference_sbar_lyric_container_2);
        preferenceContainer3 = (ViewGroup) findViewById(R.id.preference_sbar_lyric_container_3);

        enableItem = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_content);

        clickableItem.setSelected(lyricConfig.isClickable());
        clickableItem.setOnClickListener(v -> onClickableClick(v));
        enableItem.setOnClickListener(v -> onEnableClick(v));
        clickableItem.setOnPreferenceChangedListener((item, clickable) -> applyClickable(item, clickable));

        updateGravityTips(lyricConfig.getGravity());
        gravityItem.setOnClickListener(v -> onGravityClick(v));
        updateContentTips(lyricConfig.getContentType());
        contentItem.setOnClickListener(v -> onContentClick(v));

        xSeekBar = (SeekBar) findViewById(R.id.sbar_lyric_x_seek);
        xSeekBar.setOnSeekBarChangeListener(this);
        ySeekBar = (SeekBar) findViewById(R.id.sbar_lyric_y_seek);
        ySeekBar.setOnSeekBarChangeListener(this);
        widthSeekBar = (SeekBar) findViewById(R.id.sbar_lyric_width_seek);
        widthSeekBar.setOnSeekBarChangeListener(this);
        fontSizeSeekBar = (SeekBar) findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar = (SeekBar) findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        colorList = (RecyclerView) findViewById(R.id.sbar_lyric_color_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        // Set before the adapter is built, so the first swatch shows the current accent color.
        PALETTE_COLORS[0] = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        colorAdapter = new ColorListAdapter(this, PALETTE_COLORS);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8.0f), 0));
        colorAdapter.setOnColorClickListener((color, itemView, position) -> onColorSelected(color, itemView, position));

        // Runs last, after every view field is set, so the enable state and the stored values
        // reach all rows, bars and the palette.
        setLyricEnabled(lyricConfig.isEnabled());
        syncSettingsToViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ySeekBar stays null until initViews runs, so a configuration change before then is
        // skipped; only the vertical position is read again.
        if (ySeekBar != null) {
            ySeekBar.setProgress((int) (ySeekBar.getMax() * lyricConfig.getPositionY()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen, for example from the permission screen, checks the overlay
        // permission under the same 0x3011 code that onEnableClick used.
        OverlayPermissionHelper.checkPermission(this, 0x3011, granted -> onOverlayPermissionResult(granted));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A lyric that is on while the permission is missing is switched off in both the views and
        // the manager.
        if (lyricConfig.isEnabled() && !OverlayPermissionHelper.hasPermission(this)) {
            setLyricEnabled(false);
            StatusBarLyricManager.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the bar lets the ScrollView intercept touches again.
        settingScrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While a bar is being dragged the ScrollView may not intercept touches, so a vertical
        // finger movement does not turn into a page scroll and end the drag.
        settingScrollView.requestDisallowInterceptTouchEvent(true);
    }
}
