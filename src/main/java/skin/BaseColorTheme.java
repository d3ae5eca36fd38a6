package skin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import audio.player.music.equalizer.musicplayer.R;

import theme.DividerUtils;
import theme.Theme;
import util.AppContext;

/**
 * Defaults of a Theme, derived from isLight/isDark so a subclass only gives its kind, accent
 * colour and background.
 */
public abstract class BaseColorTheme implements Theme {

    @Override
    public boolean isLight() {
        return false;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public boolean isStatusLight() {
        return isLight();
    }

    @Override
    public boolean isImageTheme() {
        return false;
    }

    @Override
    public int getStyle() {
        if (isLight()) {
            return STYLE_LIGHT;
        }
        return isDark() ? STYLE_DARK : STYLE_IMAGE;
    }

    @Override
    public boolean isTabElevated() {
        return !isImageTheme();
    }

    @Override
    public boolean prepare(Context context) {
        return true;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public boolean isCustomizable() {
        return true;
    }

    @Override
    public boolean supportsBlur() {
        return false;
    }

    @Override
    public boolean isOverlayEnabled() {
        return true;
    }

    @Override
    public boolean isBlurMissing() {
        return false;
    }

    @Override
    public int getDefaultThemeColor() {
        return getStatusColor();
    }

    @Override
    public int getTextColor() {
        return isLight() ? 0xDE000000 : 0xFFFFFFFF;
    }

    @Override
    public int getSecondaryTextColor() {
        return isLight() ? 0x8A000000 : 0x99FFFFFF;
    }

    @Override
    public int getTitleColor() {
        return getTextColor();
    }

    @Override
    public int getIconColor() {
        return getTextColor();
    }

    @Override
    public int getDialogTextColor() {
        return getTextColor();
    }

    @Override
    public int getRippleColor() {
        return isLight() ? 0x1A000000 : 0x26FFFFFF;
    }

    @Override
    public int getDividerColor() {
        return DividerUtils.getDividerColor(isLight());
    }

    @Override
    public int getBackgroundColor() {
        return isLight() ? 0x1A000000 : 0x33FFFFFF;
    }

    @Override
    public int getPlaceholderColor() {
        return isLight() ? 0x0D000000 : 0x0FFFFFFF;
    }

    @Override
    public int getStatusColor() {
        return getThemeColor();
    }

    @Override
    public int getDefaultOverlayColor() {
        return 0x33000000;
    }

    @Override
    public Drawable getBlurDrawable() {
        return getActivityBackground();
    }

    @Override
    public Drawable getAlphaBackground() {
        return getActivityBackground();
    }

    @Override
    public Drawable getTitleBackground() {
        return new ColorDrawable(getDefaultOverlayColor());
    }

    @Override
    public Drawable getDialogBackground() {
        return getPopupBackground();
    }

    @Override
    public Drawable getPopupBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(),
                isDark() ? R.drawable.popup_bg_night : R.drawable.popup_bg);
    }
}
