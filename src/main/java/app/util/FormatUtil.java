/*
 * Static helper that picks the artist text to show, falling back to a given placeholder.
 */
package app.util;

/**
 * Formatting of song fields for display.
 */
public final class FormatUtil {

    private FormatUtil() {
    }

    /**
     * The artist name, or {@code unknownText} ("" when null) when the artist is missing or is the
     * media store's "&lt;unknown&gt;" marker.
     */
    public static String getArtistText(String artist, String unknownText) {
        // A blank name such as "  " also counts as missing; any other text is returned untrimmed.
        if (artist == null || artist.trim().isEmpty() || "<unknown>".equals(artist)) {
            return unknownText == null ? "" : unknownText;
        }
        return artist;
    }
}
