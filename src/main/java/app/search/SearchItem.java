/*
 * Base of the search rows: subclasses tell songs from sets and test each row against a query the
 * caller already trimmed and lower-cased.
 */
package app.search;

/**
 * One result row of the search screen: a song or a set.
 */
public abstract class SearchItem {

    public abstract boolean isMusic();

    /**
     * True when the item matches the query, which is already trimmed and lower-cased. An empty
     * query matches every item.
     */
    public abstract boolean matches(String query);

    /**
     * Only the text is lower-cased, so the query must already be lower-case. A null text never
     * matches.
     */
    static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }
}
