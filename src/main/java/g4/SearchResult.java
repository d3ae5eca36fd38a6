/*
 * Carries one lyric's file path, display name, source and lines. LyricOps builds one for each file
 * it touches, with SOURCE_LOCAL and no lines. The fields are set once in the constructor and only
 * read afterwards.
 */
package g4;

import java.util.ArrayList;
import java.util.List;

import i4.LyricItem;

/**
 * One lyric found by a search or touched by a file operation: where it lives, how it was found,
 * and its lines when they have been read.
 *
 * @param <T> the line type
 */
public class SearchResult<T extends LyricItem> {

    /** Found in a local .lrc file. */
    public static final int SOURCE_LOCAL = 1;
    /** Downloaded from the lyric search server. */
    public static final int SOURCE_ONLINE = 2;

    private final String path;
    private final String name;
    /**
     * One of SOURCE_LOCAL or SOURCE_ONLINE by use, though the constructor accepts any int.
     */
    private final int source;
    private final List<T> items;

    public SearchResult(String path, String name, int source, List<T> items) {
        this.path = path;
        this.name = name;
        this.source = source;
        // A null list becomes a new empty list, so getItems never returns null. A list that is
        // passed in is kept as it is, not copied.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /** The lyric file path (for an online result, where it was saved). */
    public String getPath() {
        return path;
    }

    /** The file name shown to the user. */
    public String getName() {
        return name;
    }

    public int getSource() {
        return source;
    }

    /** The lines read so far; empty when the file has not been read. */
    public List<T> getItems() {
        return items;
    }
}
