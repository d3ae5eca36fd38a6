/*
 * Holds one timed or untimed lyric line. Ordering compares start times only, so sorting puts
 * untimed lines (time -1) first: times 1500, -1, 0 sort as -1, 0, 1500.
 */
package i4;

/**
 * One lyric line: its start time in ms (-1 for a line without a time tag) and its text.
 */
public class LyricItem implements Comparable<LyricItem> {

    private final long time;
    private final String text;

    public LyricItem(long time, String text) {
        this.time = time;
        // A null text becomes an empty string, so getText never returns null.
        this.text = text == null ? "" : text;
    }

    /** Start time in ms, or -1 when the line has no time tag. */
    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public boolean isTimed() {
        return time >= 0;
    }

    @Override
    public int compareTo(LyricItem other) {
        return Long.compare(time, other.time);
    }

    @Override
    public String toString() {
        return time + ":" + text;
    }
}
