/*
 * Draws a stepped rotary knob: eleven main marks, ten marks in between, and an indicator rotated
 * to the current step. onDraw turns every drawable about the view centre. angleOf maps a step, or
 * a half step for the marks in between, onto the arc. The only input state is step, set through
 * setStep; extra marks below it are drawn selected. The indicator is registered as a drawable of
 * this view and follows its drawable state, so pressed and enabled looks update on their own.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rotary knob with stepped graduations. Around the knob, over a 270 degree arc opening at the
 * bottom, sit STEP_COUNT main graduation marks and, between each pair, an extra mark; extra marks
 * up to the current step are drawn in their selected state. The indicator, drawn over the whole
 * view, is turned to the current step. Each drawable is drawn upright at the top of the view and
 * turned into place, so it should be drawn that way.
 */
public class RotateStepBar extends View {
    /**
     * Steps run from 0 to 10, and the arc is split into 10 equal parts of 27 degrees.
     */
    public static final int STEP_COUNT = 11;
    /**
     * Angles are in degrees, clockwise from straight up. Step 0 sits at -135, step 5 at the top
     * (0) and step 10 at +135, which leaves the bottom quarter open.
     */
    private static final float START_ANGLE = -135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    private static final int[] DEFAULT_STATE = {};

    private Drawable mainGraduation;
    private Drawable extraGraduation;
    private Drawable indicator;
    private int step;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainGraduationDrawable(Drawable drawable) {
        mainGraduation = drawable;
        invalidate();
    }

    public void setExtraGraduationDrawable(Drawable drawable) {
        extraGraduation = drawable;
        invalidate();
    }

    /**
     * A state list can tell pressed and disabled knobs apart; it follows the view's state.
     */
    public void setIndicatorDrawable(Drawable drawable) {
        if (indicator != null) {
            // Detaches the old indicator so its invalidations stop redrawing this view.
            indicator.setCallback(null);
        }
        indicator = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            // The new indicator takes the current pressed or enabled look at once, not only at the
            // next state change.
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    public int getStep() {
        return step;
    }

    /**
     * Turns the knob to step, clamped to 0..STEP_COUNT - 1.
     */
    public void setStep(int step) {
        // For example, setStep(15) stops at 10 and setStep(-2) stops at 0.
        this.step = Math.max(0, Math.min(STEP_COUNT - 1, step));
        invalidate();
    }

    private static float angleOf(float step) {
        return START_ANGLE + SWEEP_ANGLE * step / (STEP_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < STEP_COUNT; i++) {
            // A null state leaves the main marks in whatever state they already have.
            drawMark(canvas, mainGraduation, angleOf(i), cx, cy, null);
            if (i < STEP_COUNT - 1) {
                drawMark(canvas, extraGraduation, angleOf(i + 0.5f), cx, cy,
                        i < step ? SELECTED_STATE : DEFAULT_STATE);
            }
        }
        if (indicator != null) {
            int save = canvas.save();
            // The save and restore around this rotation keep it from adding to the turns of later
            // drawing.
            canvas.rotate(angleOf(step), cx, cy);
            // The indicator covers the whole view and turns about the view centre.
            indicator.setBounds(0, 0, getWidth(), getHeight());
            indicator.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private void drawMark(Canvas canvas, Drawable mark, float angle, float cx, float cy, int[] state) {
        if (mark == null) {
            return;
        }
        if (state != null) {
            mark.setState(state);
        }
        // A drawable with no intrinsic size reports -1 or 0; it is given 1 pixel so its bounds are
        // never empty or negative.
        int w = mark.getIntrinsicWidth() > 0 ? mark.getIntrinsicWidth() : 1;
        int h = mark.getIntrinsicHeight() > 0 ? mark.getIntrinsicHeight() : 1;
        int save = canvas.save();
        canvas.rotate(angle, cx, cy);
        int left = Math.round(cx - w / 2f);
        // The mark is placed centred at the top edge, and the rotation about the centre carries it
        // onto its place on the arc.
        mark.setBounds(left, 0, left + w, h);
        mark.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only the indicator follows the view state; the marks get their state only from drawMark.
        if (indicator != null && indicator.isStateful()) {
            indicator.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the indicator's own invalidations, for example from a state change, redraw this
        // view.
        return who == indicator || super.verifyDrawable(who);
    }
}
