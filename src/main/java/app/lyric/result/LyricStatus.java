/*
 * Immutable result of a lyric load: a code from the constants, an optional source path and a
 * read-only copy of the lines. getText turns the lines back into text, in LRC form when they are
 * timed.
 */
package app.lyric.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import i4.LyricItem;

/**
 * The answer of a lyric load: a status code and, when a lyric was found, its file and lines.
 */
public class LyricStatus {

    /** A lyric without time tags was found (shown as plain text; may auto-scroll). */
    public static final int FOUND = 0;
    /** The song has no path, so there is nothing to load for. */
    public static final int NO_SONG = 1;
    /** No lyric exists for the song. */
    public static final int NOT_FOUND = 2;
    /** The request asked for neither a local nor a network search. */
    public static final int NOT_SEARCHED = 3;
    /** The lyric could not be read or downloaded. */
    public static final int ERROR = 4;
    /** A lyric with time tags was found (follows playback; its timing can be adjusted). */
    public static final int FOUND_TIMED = 5;

    private final int code;
    private final String path;
    private final List<LyricItem> items;

    public LyricStatus(int code, String path, List<LyricItem> items) {
        this.code = code;
        this.path = path;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach this status. Null becomes an empty list.
        this.items = items == null ? Collections.<LyricItem>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(items));
    }

    public int getCode() {
        return code;
    }

    /**
     * getCode, getStatus and getState all return the same code.
     */
    public int getStatus() {
        return code;
    }

    public int getState() {
        return code;
    }

    /** True for codes 0 and 5. */
    public boolean isFound() {
        return code == FOUND || code == FOUND_TIMED;
    }

    public boolean isTimed() {
        return code == FOUND_TIMED;
    }

    /** The lyric file the lines came from, or null. */
    public String getPath() {
        return path;
    }

    /** The lines, sorted by time for a timed lyric; empty when nothing was found. */
    public List<LyricItem> getItems() {
        return items;
    }

    /** The lyric as text: LRC lines ("[mm:ss.xx]text") for a timed lyric, else plain lines. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (LyricItem item : items) {
            // Untimed items get no tag, only their text.
            if (item.isTimed()) {
                long time = item.getTime();
                // 62500 ms gives "[01:02.50]": minutes 1, seconds 2, and the milliseconds cut down
                // to hundredths. Minutes above 99 take more digits.
                sb.append(String.format(Locale.US, "[%02d:%02d.%02d]", time / 60000, time / 1000 % 60, time % 1000 / 10));
            }
            sb.append(item.getText()).append('\n');
        }
        return sb.toString();
    }
}
