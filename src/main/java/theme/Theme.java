package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The look of the app: colours and drawables every screen reads when it themes its views. The
 * current one comes from ThemeManager.getCurrentTheme().
 */
public interface Theme {

    /** Style of a theme with a light background (dark text). */
    int STYLE_LIGHT = 0;
    /** Style of the flat night theme. */
    int STYLE_DARK = 1;
    /** Style of a picture or gradient theme (light text over an image). */
    int STYLE_IMAGE = 2;

    /**
     * @return 1 gradient colours, 2 picture, 99 night
     */
    int getType();

    boolean isLight();

    boolean isDark();

    /**
     * @return true when the status bar needs dark icons
     */
    boolean isStatusLight();

    /**
     * @return true when the background is a picture or a gradient rather than a flat colour
     */
    boolean isImageTheme();

    /**
     * @return STYLE_LIGHT, STYLE_DARK or STYLE_IMAGE
     */
    int getStyle();

    boolean isTabElevated();

    /**
     * Loads what the theme draws (decodes its picture). Blocking: call it off the main thread.
     *
     * @return false when the picture could not be loaded
     */
    boolean prepare(Context context);

    boolean isAvailable(Context context);

    /**
     * @return true when the user may change overlay and blur of this theme
     */
    boolean isCustomizable();

    boolean supportsBlur();

    boolean isOverlayEnabled();

    /**
     * @return true when the blurred copy of the picture is not loaded
     */
    boolean isBlurMissing();

    /**
     * @return the accent colour of seek bars, tabs, buttons, the current lyric line...
     */
    int getThemeColor();

    /**
     * @return the accent colour the theme comes with, before the user changed it
     */
    int getDefaultThemeColor();

    int getTextColor();

    int getSecondaryTextColor();

    int getTitleColor();

    int getIconColor();

    int getDialogTextColor();

    int getRippleColor();

    int getDividerColor();

    /**
     * @return the translucent fill of tracks and buttons
     */
    int getBackgroundColor();

    /**
     * @return the colour shown behind an image that is not loaded yet
     */
    int getPlaceholderColor();

    int getStatusColor();

    int getDefaultOverlayColor();

    Drawable getActivityBackground();

    Drawable getBlurDrawable();

    Drawable getAlphaBackground();

    Drawable getTitleBackground();

    Drawable getDialogBackground();

    Drawable getPopupBackground();
}
