/*
 * Contract the theme manager relies on: it reads and replaces the current theme and takes the
 * listener asked last for tagged views.
 */
package app.skin;

import theme.Theme;

/**
 * Keeps the current theme and the default tag styling for ThemeManager.
 */
public interface ThemeFactory {

    /**
     * @return the listener asked last for every tagged view
     */
    NativeAdStyleListener getStyleListener();

    Theme getCurrentTheme();

    /**
     * Stores the theme and tells the open screens.
     */
    void setCurrentTheme(Theme theme);
}
