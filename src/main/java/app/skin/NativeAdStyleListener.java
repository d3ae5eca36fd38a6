package app.skin;

import android.view.View;

import theme.Theme;

/**
 * Themes one view by its tag (the view's android:tag, or a tag passed with
 * ThemeManager.applyTag).
 */
public interface NativeAdStyleListener {

    /**
     * @return true when the view was handled, so no later listener is asked
     */
    boolean applyTheme(Theme theme, Object tag, View view);
}
