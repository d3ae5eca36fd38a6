package lib.modules.file;

import audio.player.music.equalizer.musicplayer.R;

/**
 * Drawable resources of the file module's views, taken from the app's resources.
 */
public final class Drawables {
    public static final int libfile_cursor_white_radius = R.drawable.libfile_cursor_white_radius;
    public static final int libfile_ic_cursor_pressed = R.drawable.libfile_ic_cursor_pressed;
    public static final int libfile_ic_cursor_normal = R.drawable.libfile_ic_cursor_normal;

    private Drawables() {
    }
}
