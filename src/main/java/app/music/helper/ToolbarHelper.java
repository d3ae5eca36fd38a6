/*
 * Applies the current theme's text colour to a toolbar at the time of the call: titles directly,
 * icons through tinted drawable wrappers. Menu items added later are not tinted, so call it after
 * the menu is inflated.
 */
package app.music.helper;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import theme.ThemeManager;

/**
 * Colours a toolbar's title and icons (navigation, overflow, menu items) with the current
 * theme's text colour.
 */
public final class ToolbarHelper {

    private ToolbarHelper() {
    }

    public static void initToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        int color = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        // A missing navigation or overflow icon stays missing, since tint passes null through.
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(tint(item.getIcon(), color));
        }
    }

    /** Same as {@link #initToolbar(Toolbar)}. */
    public static void apply(Toolbar toolbar) {
        initToolbar(toolbar);
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint from reaching other drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
