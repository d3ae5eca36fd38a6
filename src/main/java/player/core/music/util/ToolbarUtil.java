/*
 * One static entry point that hands the toolbar to ToolbarHelper.initToolbar, which does all the
 * work.
 */
package player.core.music.util;

import androidx.appcompat.widget.Toolbar;

import app.music.helper.ToolbarHelper;

/**
 * Colours a toolbar with the current theme (see ToolbarHelper).
 */
public final class ToolbarUtil {

    private ToolbarUtil() {
    }

    public static void tintToolbar(Toolbar toolbar) {
        ToolbarHelper.initToolbar(toolbar);
    }
}
