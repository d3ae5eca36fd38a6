/*
 * A FrameLayout that plays a short rotation wobble on itself through the view's property animator.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;

/**
 * The gift entry of the side menu. playAnimation gives it a short wobble to draw the eye when the
 * menu opens.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {
    private static final long DURATION = 800;

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        // Cancelling and resetting the rotation first makes a repeated call restart from rest
        // instead of stacking on a wobble that is still running. The end action sets rotation back
        // to 0 as well.
        animate().cancel();
        setRotation(0);
        // Three swings of 12 degrees either way, back to rest.
        animate().rotation(12f).setInterpolator(new CycleInterpolator(3)).setDuration(DURATION)
                .withEndAction(() -> setRotation(0)).start();
    }
}
