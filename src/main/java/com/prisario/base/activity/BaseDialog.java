/*
 * Base for centred dialog fragments hosted by a BaseActivity. The window is sized in onStart, and
 * again on each configuration change, from getDialogWidth and getDialogHeight, which subclasses
 * may override. onViewCreated applies the current theme. onThemeChanged sets the window background
 * and walks the view tree through ThemeManager, which calls back applyTheme for tagged views.
 * applyDialogTag is static so that the bottom-sheet base shares the same tag handling.
 */
package com.prisario.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import app.skin.NativeAdStyleListener;
import lifecycle.ActivityCallback;
import utils.EditTextTint;
import theme.DividerUtils;
import theme.Theme;
import theme.ThemeManager;
import util.ColorStates;
import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtil;
import util.ViewUtil;

/**
 * Base of the centred dialogs. A subclass builds its whole view in onCreateView; the base sizes
 * the window, gives it the theme's dialog background and themes the tagged views, and again on
 * every theme change. activity stays set after the dialog is dismissed, for work that finishes
 * later.
 */
public class BaseDialog extends AppCompatDialogFragment implements NativeAdStyleListener, ActivityCallback {

    /**
     * Set in onAttach and never cleared here, so it can still be read after the fragment detaches.
     */
    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the dialog is shown from an activity that is not a
        // BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the subclass view exists, so getView() is non-null when the theme walks it.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so its size can be set here.
        updateWindow(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the available space, so the size is recomputed.
        updateWindow(newConfig);
    }

    private void updateWindow(Configuration configuration) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(getDialogWidth(configuration), getDialogHeight(configuration));
        }
    }

    /**
     * 90% of the screen width in portrait, at most 400dp.
     */
    protected int getDialogWidth(Configuration configuration) {
        // In landscape the width is based on the screen height instead of the screen width.
        int width = ScreenUtil.getScreenWidth(activity);
        if (!ScreenUtil.isPortraitConfiguration(configuration)) {
            width = ScreenUtil.getScreenHeight(activity);
        }
        // The multiply comes before the divide to keep integer precision. For example, a width of
        // 1080px against 400dp at 1200px gives 972px; on a wide screen the 400dp cap wins.
        return Math.min(width * 9 / 10, DensityUtil.dp2px(activity, 400));
    }

    /**
     * The window height in pixels; by default it wraps the content.
     */
    protected int getDialogHeight(Configuration configuration) {
        // Subclasses may return a pixel height or a LayoutParams constant.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Delegates to the tag handler shared by both dialog bases.
        return applyDialogTag(theme, tag, view);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // getDialog() and getView() are null once the dialog or view is gone, so each part is
        // skipped on its own.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(theme.getDialogBackground());
        }
        if (getView() != null) {
            ThemeManager.getInstance().applyTheme(getView(), theme, this);
        }
    }

    /**
     * The tags the dialog layouts share: "dialogTextButton" (text button on a ripple),
     * "dialogSelectBox" (check mark tinted by its selected and enabled state), "dialogSeekBar"
     * (track and thumb) and "dialogEditText" (text and underline colours).
     *
     * @return false for other tags
     */
    public static boolean applyDialogTag(Theme theme, Object tag, View view) {
        // Each branch returns true for its tag even when the view has another type, so such a view
        // is claimed without being changed.
        if ("dialogTextButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            }
            ViewUtil.setBackground(view, ColorUtil.getRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The three colours are, in order: the normal divider colour, the theme colour for
                // the selected mark, and the disabled divider colour.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStates.create(DividerUtils.getNormalColor(theme.getStyle()),
                        theme.getThemeColor(), DividerUtils.getDisabledColor(theme.getStyle())));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbColor(theme.getThemeColor());
                ((SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(theme.getBackgroundColor(), theme.getThemeColor(), 4));
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            if (view instanceof EditText) {
                EditTextTint.setColors((EditText) view, theme.getDialogTextColor(), theme.getThemeColor());
            }
            return true;
        }
        // false tells the caller that this is not a dialog tag.
        return false;
    }
}
