package lib.modules.file;

import audio.player.music.equalizer.musicplayer.R;

/**
 * Styleable attributes of the file module's views, taken from the app's resources.
 */
public final class Styleables {
    public static final int[] CircleIndicator = R.styleable.CircleIndicator;
    public static final int CircleIndicator_ci_width = R.styleable.CircleIndicator_ci_width;
    public static final int CircleIndicator_ci_height = R.styleable.CircleIndicator_ci_height;
    public static final int CircleIndicator_ci_margin = R.styleable.CircleIndicator_ci_margin;
    public static final int CircleIndicator_ci_animator = R.styleable.CircleIndicator_ci_animator;
    public static final int CircleIndicator_ci_animator_reverse = R.styleable.CircleIndicator_ci_animator_reverse;
    public static final int CircleIndicator_ci_drawable = R.styleable.CircleIndicator_ci_drawable;
    public static final int CircleIndicator_ci_drawable_unselected = R.styleable.CircleIndicator_ci_drawable_unselected;

    private Styleables() {
    }
}
