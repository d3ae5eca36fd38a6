package lib.modules.file;

import audio.player.music.equalizer.musicplayer.R;

/**
 * Animator resources of the file module's views, taken from the app's resources.
 */
public final class Animators {
    public static final int libfile_cursor_scale_alpha = R.animator.libfile_cursor_scale_alpha;

    private Animators() {
    }
}
