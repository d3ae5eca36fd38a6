/*
 * Creates themed backgrounds in code: colour and rounded state selectors, outlined shapes, ripple
 * backgrounds and a two-layer progress track. Most public methods build GradientDrawables through
 * round or oval and wrap them in selector. selector maps both pressed and selected to one look and
 * every other state to the normal look. Each call builds new drawables, so the result of one call
 * is never shared with another.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Builds the colour drawables the themes apply: selectors (a normal colour and a colour shown
 * while pressed or selected), rounded and outlined shapes, and progress tracks. Radii and stroke
 * widths are in pixels.
 */
public final class ColorUtil {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] DEFAULT = {};

    private ColorUtil() {
    }

    /**
     * {@code color} with its alpha replaced by {@code alpha} (0..255).
     */
    public static int withAlpha(int alpha, int color) {
        // The top byte is cleared and alpha placed there: withAlpha(0x80, 0xFF112233) gives
        // 0x80112233, and an alpha above 255 is cut to its low byte.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * A rectangle in {@code normal}, in {@code pressed} while pressed or selected.
     */
    public static Drawable createSelector(int normal, int pressed) {
        return selector(new ColorDrawable(normal), new ColorDrawable(pressed));
    }

    /**
     * An oval in {@code normal}, in {@code pressed} while pressed or selected; for round icon
     * buttons.
     */
    public static Drawable createBackground(int normal, int pressed) {
        return selector(oval(normal), oval(pressed));
    }

    public static Drawable createRoundDrawable(int radius, int color) {
        return round(radius, color);
    }

    /**
     * A rounded rectangle filled with {@code fillColor} and outlined {@code strokeWidth} wide in
     * {@code strokeColor}.
     */
    public static Drawable createRoundDrawable(int radius, int strokeWidth, int fillColor, int strokeColor) {
        GradientDrawable drawable = round(radius, fillColor);
        // The outline is drawn on the shape's edge, over the fill.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A rounded progress track: {@code backgroundColor} behind, {@code progressColor} as the
     * progress. The progress layer starts full, so used as a plain background it shows a rounded
     * rectangle in {@code progressColor}; a ProgressBar sets its level from the progress.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, int radius) {
        return progress(backgroundColor, progressColor, radius);
    }

    /**
     * A rounded rectangle in {@code color}, in {@code pressed} while pressed or selected.
     */
    public static Drawable createRoundSelector(int color, int pressed, int radius) {
        return selector(round(radius, color), round(radius, pressed));
    }

    /**
     * A rounded rectangle in {@code color} that gets {@code overlayColor} laid over it while
     * pressed.
     */
    public static Drawable createPressedDrawable(int color, int overlayColor, int radius) {
        // The overlay is drawn on top of a second copy of the base shape, so a translucent
        // overlayColor tints the base instead of replacing it.
        Drawable pressed = new LayerDrawable(new Drawable[]{round(radius, color), round(radius, overlayColor)});
        return selector(round(radius, color), pressed);
    }

    /**
     * A transparent rounded rectangle outlined in {@code color}, filled with {@code pressed}
     * while pressed or selected.
     */
    public static Drawable createStrokeSelector(int radius, int strokeWidth, int color, int pressed) {
        // Both states keep the same outline, so a press changes only the fill.
        GradientDrawable normal = round(radius, Color.TRANSPARENT);
        normal.setStroke(strokeWidth, color);
        GradientDrawable down = round(radius, pressed);
        down.setStroke(strokeWidth, color);
        return selector(normal, down);
    }

    /**
     * A rectangle in {@code normal} with a ripple of {@code rippleColor} on touch.
     */
    public static Drawable getRippleDrawable(int normal, int rippleColor) {
        // A transparent normal colour leaves no content layer, so nothing is drawn at rest and
        // only the ripple shows on touch.
        Drawable content = normal == Color.TRANSPARENT ? null : new ColorDrawable(normal);
        // The white mask only marks where the ripple may draw; its colour is never shown.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, new ColorDrawable(Color.WHITE));
    }

    /**
     * An oval in {@code normal} with an oval ripple of {@code rippleColor} on touch.
     */
    public static Drawable getCircleDrawable(int normal, int rippleColor) {
        Drawable content = normal == Color.TRANSPARENT ? null : oval(normal);
        // The oval mask keeps the ripple inside the circle.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, oval(Color.WHITE));
    }

    private static StateListDrawable selector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added first and the default last, because the first state set that matches
        // wins.
        drawable.addState(PRESSED, pressed);
        // The selected state gets its own mutated copy built from the constant state, so the two
        // entries don't share one Drawable object and its state; a drawable with no constant state
        // is reused as it is.
        drawable.addState(SELECTED, pressed.getConstantState() != null
                ? pressed.getConstantState().newDrawable().mutate() : pressed);
        drawable.addState(DEFAULT, normal);
        return drawable;
    }

    private static GradientDrawable round(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels, and 0 gives square corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static Drawable progress(int backgroundColor, int progressColor, int radius) {
        ClipDrawable clip = new ClipDrawable(round(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        // ClipDrawable levels run from 0 to 10000: 10000 shows the whole bar and 5000 shows the
        // half at the start edge.
        clip.setLevel(10000);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{round(radius, backgroundColor), clip});
        // These ids let a ProgressBar find the track and the layer it clips by progress.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        return layer;
    }
}
