/*
 * Static string helpers for display text and for the last segment of a slash-separated path.
 */
package app.util;

/**
 * Text helpers for file names and display.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * The text to show for a possibly missing value: "" for null.
     */
    public static String getDisplayText(String text) {
        return text == null ? "" : text;
    }

    /**
     * True for a hidden file or folder name (one starting with '.'), given as a name or a path.
     */
    public static boolean isHidden(String path) {
        if (path == null) {
            return false;
        }
        int slash = path.lastIndexOf('/');
        // With no slash, slash is -1 and the check starts at 0. "/a/.b" and ".b" are hidden;
        // "/.a/b" is not.
        return path.startsWith(".", slash + 1);
    }

    /**
     * The path or name without its extension; a dot in a folder name is left alone.
     */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // "/m/song.mp3" gives "/m/song". "/a.b/c" and ".nomedia" keep their text, since the dot
        // does not come after the first character of the last segment.
        return dot > slash + 1 ? path.substring(0, dot) : path;
    }
}
