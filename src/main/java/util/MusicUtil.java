/*
 * Static helpers for null-safe equality, text length and integer parsing with a fallback value.
 */
package util;

/**
 * Null-safe comparisons and parsing used by the music code. Songs compare equal by their id
 * (Music.equals).
 */
public final class MusicUtil {

    private MusicUtil() {
    }

    public static boolean isEqual(Object a, Object b) {
        // Identity is checked first, so two nulls are equal; otherwise a's equals decides.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean notEquals(Object a, Object b) {
        return !isEqual(a, b);
    }

    /**
     * The length of the text, 0 for null.
     */
    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    /**
     * The decimal value of {@code text}, or {@code defaultValue} when it is null or not a number.
     */
    public static int parseInt(String text, int defaultValue) {
        return parseInt(text, 10, defaultValue);
    }

    /**
     * The value of {@code text} in {@code radix}, or {@code defaultValue} when it is null or not a
     * number. Hex colours ("#", "0x" prefixes allowed) may use all 32 bits.
     */
    public static int parseInt(String text, int radix, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        // Leading and trailing whitespace is ignored.
        String value = text.trim();
        if (radix == 16) {
            if (value.startsWith("#")) {
                value = value.substring(1);
            } else if (value.startsWith("0x") || value.startsWith("0X")) {
                value = value.substring(2);
            }
        }
        try {
            // The text is parsed as a long so that hex values up to FFFFFFFF fit before narrowing.
            long parsed = Long.parseLong(value, radix);
            // Hex accepts any 32-bit pattern: #80FF0000 gives the negative int 0x80FF0000, while
            // nine hex digits or a minus sign fall back. A decimal value must fit an int, so
            // 2147483648 falls back.
            if (radix == 16 ? (parsed >>> 32) != 0 : parsed != (int) parsed) {
                return defaultValue;
            }
            return (int) parsed;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
