package resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import util.ColorUtil;

/**
 * Drawable look-ups.
 */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    /**
     * Loads a drawable resource, vector drawables included.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * A rounded rectangle in {@code color}, drawn in {@code pressedColor} while pressed.
     */
    public static Drawable createRoundSelector(int color, int pressedColor, int radius) {
        return ColorUtil.createRoundSelector(color, pressedColor, radius);
    }
}
