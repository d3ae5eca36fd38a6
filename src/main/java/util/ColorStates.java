/*
 * Defines the state sets used for selected and enabled checks and builds ColorStateLists and
 * StateListDrawables from them. Entry order matters because Android picks the first state set a
 * view matches. The empty defaultState matches every view, so it always comes last.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import resource.DrawableUtil;

/**
 * View state sets and the colour state lists / state drawables built from them. Two-colour lists
 * give the second colour to the selected state; three-colour lists add a colour for the disabled
 * state.
 */
public final class ColorStates {

    public static final int[] defaultState = {};
    public static final int[] selectedState = {android.R.attr.state_selected};
    public static final int[] pressedState = {android.R.attr.state_pressed};
    public static final int[] enabledState = {android.R.attr.state_enabled};
    /**
     * A negated attribute matches when that state is absent, here when the view is not enabled.
     */
    public static final int[] disabledState = {-android.R.attr.state_enabled};

    private ColorStates() {
    }

    /**
     * {@code normal}, {@code selected} when selected, {@code disabled} when disabled.
     */
    public static ColorStateList create(int normal, int selected, int disabled) {
        // Disabled is checked first, so a view that is both disabled and selected gets the
        // disabled colour; an enabled selected view gets selected, and anything else falls through
        // to normal.
        return new ColorStateList(new int[][]{disabledState, selectedState, defaultState},
                new int[]{disabled, selected, normal});
    }

    public static ColorStateList createStateList(int normal, int selected) {
        return new ColorStateList(new int[][]{selectedState, defaultState}, new int[]{selected, normal});
    }

    /**
     * A drawable showing {@code res[0]} normally and {@code res[1]} when selected.
     */
    public static Drawable createStateDrawable(Context context, int[] res) {
        StateListDrawable drawable = new StateListDrawable();
        // The selected state is added before the default one; otherwise the default would always
        // match first.
        drawable.addState(selectedState, DrawableUtil.getDrawable(context, res[1]));
        drawable.addState(defaultState, DrawableUtil.getDrawable(context, res[0]));
        return drawable;
    }
}
