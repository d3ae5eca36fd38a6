/*
 * Applies a Theme to one view according to an attribute name string, using colors, tints, filters
 * or background drawables from the theme. Most branches style the view and return at once. A few
 * only choose a drawable into a shared local and fall through to one setBackground call at the
 * end. Every path returns true, including unrecognised attributes, which leave the view unchanged.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import audio.player.music.equalizer.musicplayer.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;

import app.skin.NativeAdStyleListener;
import theme.Theme;
import util.AppContext;
import util.ColorStates;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

public class AttrThemeApplier implements NativeAdStyleListener {

    /**
     * attr: 用以配置或替换主题资源
     * view: 取得的资源需要设置用以显示的视图
     */
    @Override
    public boolean applyTheme(Theme theme, Object attr, View view) {
        // Only the activity background, title background, item background and shadow mark branches
        // fill this local; they end without returning and reach the shared ViewUtil.setBackground
        // call after the chain.
        Drawable background = null;
        if ("activityBackgroundColor".equals(attr)) {
            background = theme.getActivityBackground();
        } else if ("itemTextColor".equals(attr)) {
            // Text views get a text color and image views an image tint; any other view is painted
            // with the text color as its background, so this attribute always changes something.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getTextColor()));
                return true;
            } else {
                view.setBackgroundColor(theme.getTextColor());
                return true;
            }
        } else if ("titleBackgroundColor".equals(attr)) {
            background = theme.getTitleBackground();
        } else if ("titleColor".equals(attr)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleColor());
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getTitleColor(), 1));
                return true;
            } else {
                // Views that are neither text nor image views are left as they are for this
                // attribute.
                return true;
            }
        } else if ("imageButtonRect".equals(attr)) {
            // Unlike itemBackground, both button branches set the background themselves and
            // return, because they also tint the icon in the same step. The rect variant uses a
            // ripple drawable and imageButton a circle drawable, both transparent at rest with the
            // theme's ripple color.
            background = ColorUtil.getRippleDrawable(Color.TRANSPARENT, theme.getRippleColor());
            ViewUtil.setBackground(view, background);
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("imageButton".equals(attr)) {
            background = ColorUtil.getCircleDrawable(Color.TRANSPARENT, theme.getRippleColor());
            ViewUtil.setBackground(view, background);
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("itemBackground".equals(attr)) {
            background = ColorUtil.getRippleDrawable(Color.TRANSPARENT, theme.getRippleColor());
        } else if ("themeColor".equals(attr)) {
            // Each supported widget is colored through its own setter; an unlisted view type is
            // left alone, but the call still returns true.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(theme.getThemeColor());
            } else if (view instanceof PlayStateView) {
                PlayStateView play = (PlayStateView) view;
                play.setColor(theme.getThemeColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
            }
            return true;
        } else if ("locationView".equals(attr)) {
            if (view instanceof RecyclerLocationView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
                return true;
            }
            return true;
        } else if ("selectBox".equals(attr) || "selectAll".equals(attr)) {
            if (view instanceof ImageView) {
                // The three-color tint list combines a fixed color, the theme color and the
                // theme's secondary text color, so part of it follows the theme while one entry is
                // the same in every theme; checkBox differs only by a second fixed color in place
                // of the secondary text color.
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStates.create(0xFFDEDEDE, theme.getThemeColor(), theme.getSecondaryTextColor()));
                return true;
            }
            return true;
        } else if ("graySelectBox".equals(attr)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStates.createStateList(0xFF999999, theme.getThemeColor()));
            }
            return true;
        } else if ("checkBox".equals(attr)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStates.create(0xFFDEDEDE, theme.getThemeColor(), 0xFF333333));
                return true;
            }
            return true;
        } else if ("lyricView".equals(attr)) {
            if (view instanceof LyricView) {
                ((LyricView) view).setCurrentTextColor(theme.getThemeColor());
            }
            return true;
        } else if ("tabLayout".equals(attr)) {
            if (view instanceof TabLayout) {
                ((TabLayout) view).setTabTextColors(0xFFFFFFFF, theme.getThemeColor());
                ((TabLayout) view).setSelectedTabIndicatorColor(theme.getThemeColor());
            }
            return true;
        } else if ("seekBar".equals(attr)) {
            // The custom SeekBar is tested before the framework ProgressBar, and both receive the
            // same progress drawable built from a fixed track color, the theme color and a size
            // argument of 4.
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x80FFFFFF, theme.getThemeColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x80FFFFFF, theme.getThemeColor(), 4));
            }
            return true;
        } else if ("recyclerIndexBar".equals(attr)) {
            if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setColors(theme.getThemeColor(), 0x80FFFFFF);
            }
            return true;
        } else if ("shadowMark".equals(attr)) {
            Drawable drawable;
            // Only isDark() selects the dark shadow; themes where both isDark() and isLight() are
            // false, such as the picture and gradient themes here, get the regular one.
            if (theme.isDark()) {
                drawable = AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.title_shadow_mark_dark);
            } else {
                drawable = AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.title_shadow_mark);
            }
            background = drawable;
        } else if ("loadingProgressBar".equals(attr)) {
            if (view instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) view;
                Drawable drawable = bar.getIndeterminateDrawable();
                // The null check covers progress bars without an indeterminate drawable; light
                // themes tint it black and all others white.
                if (drawable != null) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.isLight() ? Color.BLACK : Color.WHITE));
                }
            }
            return true;
        } else if ("itemTextExtraColor".equals(attr)) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                text.setTextColor(theme.getSecondaryTextColor());
            }
            return true;
        } else if ("emptyButton2".equals(attr)) {
            // The text, its compound drawables and the outline all take theme colors. The
            // outline's two size arguments are given in dp and converted to pixels for the view's
            // density, and its first color depends on isLight().
            TextView text = (TextView) view;
            text.setTextColor(theme.getThemeColor());
            TextViewCompat.setCompoundDrawableTintList(text, ColorStateList.valueOf(theme.getThemeColor()));
            ViewUtil.setBackground(view, ColorUtil.createStrokeSelector(DensityUtil.dp2px(view.getContext(), 100f), DensityUtil.dp2px(view.getContext(), 1f), theme.isLight() ? 0x1A000000 : 0x33FFFFFF, theme.getRippleColor()));
            return true;
        } else {
            // Unknown attributes also return true, so this applier never reports an attribute as
            // unhandled.
            return true;
        }
        ViewUtil.setBackground(view, background);
        return true;
    }
}
