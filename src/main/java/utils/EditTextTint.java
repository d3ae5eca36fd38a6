/*
 * Static helpers on an EditText: getText reads its content, setMaxLength installs a length filter,
 * and setColors, also reached through tint, colours the text, the selection highlight and the
 * underline through a background tint.
 */
package utils;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

/**
 * Edit text helpers: themed colours, a length limit, and reading the text.
 */
public final class EditTextTint {

    private EditTextTint() {
    }

    /**
     * The text, trimmed when {@code trim}; "" when there is none.
     */
    public static String getText(EditText editText, boolean trim) {
        CharSequence text = editText.getText();
        // A null text becomes an empty string, so callers always get a string and can trim it.
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }

    /**
     * Limits the text to {@code maxLength} characters.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces the whole filter array, so any input filters set earlier in XML or code are
        // dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Text in {@code textColor}; the underline in {@code accentColor} while focused and a faded
     * text colour otherwise; selection highlight in a translucent accent.
     */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // Alpha 0x4D of 0xFF makes the highlight the accent colour at about 30 percent opacity.
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 0x4D));
        // A state list uses the first row that matches: focused gives the accent, and the empty
        // state set matches every other state, so it has to stay last.
        ColorStateList underline = new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {}},
                new int[]{accentColor, ColorUtils.setAlphaComponent(textColor, 0x80)});
        // The underline is drawn by the background drawable, so its colours are applied as a
        // background tint list.
        ViewCompat.setBackgroundTintList(editText, underline);
    }

    /** Same as {@link #setColors(EditText, int, int)}. */
    public static void tint(EditText editText, int textColor, int accentColor) {
        setColors(editText, textColor, accentColor);
    }
}
