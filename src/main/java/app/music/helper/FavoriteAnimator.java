/*
 * Plays a scale pop on a view through one shared, stateless instance; each call builds and starts
 * its own AnimatorSet, so calls on the same view overlap rather than queue.
 */
package app.music.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The short "pop" played on a favourite button when a song becomes a favourite.
 */
public final class FavoriteAnimator {

    private static final FavoriteAnimator INSTANCE = new FavoriteAnimator();

    private FavoriteAnimator() {
    }

    public static FavoriteAnimator getInstance() {
        return INSTANCE;
    }

    /**
     * Shrinks the view a little and springs it back past its size to 1.
     */
    public void animate(View view) {
        if (view == null) {
            return;
        }
        // Both axes start at 0.6, so the view jumps smaller at once; the overshoot interpolator
        // with tension 4 carries it past 1 before it settles there after 400 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.6f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.6f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(400);
        set.setInterpolator(new OvershootInterpolator(4f));
        set.start();
    }

    /** Same as {@link #animate(View)}. */
    public void play(View view) {
        animate(view);
    }
}
