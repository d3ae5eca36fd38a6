/*
 * Holds one editable PictureColorTheme in theme, taken from DataHolder or copied from the current
 * theme, and applies each selector change to it and to the preview. Colour and alpha change theme
 * in place. A blur change re-decodes a copy on ThreadPool and swaps it in on the UI thread, but
 * only if no newer blur change came meanwhile. onBackPressed sets left and, if changed is set,
 * installs theme as current. A blur result that arrives after that installs itself.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.DataHolder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.ColorSelectorView;

import app.theme.PictureColorTheme;
import theme.Theme;
import theme.ThemeManager;
import thread.ThreadPool;

/**
 * Edits a picture theme: accent colour, overlay alpha and blur. Changes show in the preview at once
 * and become the current theme when the user leaves the screen.
 */
public class ActivityThemeEdit extends BaseActivity implements ColorSelectorView.OnColorChangedListener {

    /**
     * DataHolder key under which start hands the copy to readIntentExtras.
     */
    private static final String KEY_THEME = "ActivityThemeEdit.theme";

    private PictureColorTheme theme;
    private ImageView preview;
    private ColorSelectorView selector;
    /**
     * Set by any selector change; only then does Back replace the current theme.
     */
    private boolean changed;
    /**
     * Set in onBackPressed; a blur result that finishes later installs its theme itself instead of
     * updating the preview.
     */
    private boolean left;
    /** Counts blur changes, so only the last re-blurred picture is kept. */
    private int blurRequest;

    /**
     * The screen edits a copy of the theme.
     */
    public static void start(Context context, PictureColorTheme theme) {
        DataHolder.put(KEY_THEME, theme.copy(true));
        context.startActivity(new Intent(context, ActivityThemeEdit.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_edit;
    }

    /**
     * After a restart of the process nothing was handed over; the current theme is edited then.
     */
    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        theme = (PictureColorTheme) DataHolder.get(KEY_THEME, true);
        if (theme == null) {
            Theme current = ThemeManager.getInstance().getCurrentTheme();
            if (!(current instanceof PictureColorTheme)) {
                // With no handed-over theme and no current picture theme, this returns true and
                // theme stays null.
                return true;
            }
            // Edits go to a copy, so the current theme stays untouched until Back.
            theme = ((PictureColorTheme) current).copy(true);
        }
        return false;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.theme_edit_toolbar);
        toolbar.setTitle(R.string.theme);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        preview = view.findViewById(R.id.theme_edit_preview);
        selector = view.findViewById(R.id.theme_edit_selector);
        selector.setColorTheme(theme);
        // The selector starts from the theme's overlay alpha and sample size, so its controls
        // match what the preview shows.
        selector.setSkinAlpha(Color.alpha(theme.getOverlayColor()));
        selector.setSkinBlur(theme.getSampleSize());
        selector.setOnColorChangedListener(this);
        preview.setImageDrawable(theme.getActivityBackground());
    }

    @Override
    public void onColorChanged(int color) {
        theme.setThemeColor(color);
        changed = true;
        // The selector is given the theme again so it shows the new colour.
        selector.setColorTheme(theme);
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // Keeps the overlay's RGB and replaces its top byte: alpha 0x80 on 0xFF102030 gives
        // 0x80102030.
        theme.setOverlayColor((alpha << 24) | (theme.getOverlayColor() & 0xFFFFFF));
        changed = true;
        preview.setImageDrawable(theme.getActivityBackground());
    }

    /**
     * The picture is decoded again with the new blur in the background.
     */
    @Override
    public void onBlurChanged(int blur) {
        theme.setSampleSize(blur);
        changed = true;
        // Each change numbers its request. If the blur moves twice before the first decode ends,
        // request 1 no longer equals blurRequest (2) and its result is dropped.
        final int request = ++blurRequest;
        // The decode works on a copy, so theme stays usable for the preview while it runs.
        final PictureColorTheme blurred = theme.copy(false);
        // The background task holds only the application context, not this screen.
        final Context context = getApplicationContext();
        ThreadPool.getInstance().execute(() -> {
            // A failed prepare leaves theme and the preview as they were.
            if (!blurred.prepare(context)) {
                return;
            }
            runOnUiThread(() -> {
                if (request != blurRequest) {
                    return;
                }
                // Colour and alpha may have changed while the picture was decoded.
                blurred.setThemeColor(theme.getThemeColor());
                blurred.setOverlayColor(theme.getOverlayColor());
                theme = blurred;
                // After Back, the older theme was already installed; this replaces it with the
                // blurred one.
                if (left) {
                    ThemeManager.getInstance().setCurrentTheme(theme);
                } else {
                    preview.setImageDrawable(theme.getActivityBackground());
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        left = true;
        if (changed) {
            ThemeManager.getInstance().setCurrentTheme(theme);
        }
        super.onBackPressed();
    }
}
