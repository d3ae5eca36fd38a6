package shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

import util.ScreenUtil;

/**
 * Device configuration checks for the set menus.
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    public static boolean isTablet(Context context) {
        return ScreenUtil.isTablet(context);
    }

    /**
     * True when the launcher accepts pinned shortcuts.
     */
    public static boolean supportsShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
