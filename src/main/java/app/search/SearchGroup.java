/*
 * Holds the full item list of one result section, a filtered copy that filter recomputes from it,
 * and an expanded flag the adapter reads. setMusics or setSets replaces the items with one kind
 * and resets results to all of them, so a previous query no longer applies until filter runs
 * again.
 */
package app.search;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled section of the search results (tracks, albums, artists or folders). It holds every
 * item it was built from and the ones matching the current query; a collapsed group shows only
 * its header.
 */
public class SearchGroup {

    private final int titleRes;
    private final List<SearchItem> items = new ArrayList<>();
    private final List<SearchItem> results = new ArrayList<>();
    /**
     * Groups start expanded.
     */
    private boolean visible = true;

    public SearchGroup(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setMusics(List<Music> musics) {
        items.clear();
        // musics must not be null; each song is wrapped in a new MusicItem.
        for (Music music : musics) {
            items.add(new MusicItem(music));
        }
        results.clear();
        results.addAll(items);
    }

    public void setSets(List<MusicSet> sets) {
        items.clear();
        for (MusicSet set : sets) {
            items.add(new SetItem(set));
        }
        results.clear();
        results.addAll(items);
    }

    /**
     * Keeps the items matching the query (trimmed and lower-cased; empty keeps all).
     */
    public void filter(String query) {
        results.clear();
        for (SearchItem item : items) {
            // Each item decides for itself whether the query matches.
            if (item.matches(query)) {
                results.add(item);
            }
        }
    }

    /**
     * The items matching the current query: the search result.
     */
    public List<SearchItem> getResults() {
        // Returns a new copy on each call, so callers cannot change the stored results.
        return new ArrayList<>(results);
    }

    /**
     * Every item of the group, whatever the query: the whole set it was built from.
     */
    public List<SearchItem> getAllItems() {
        return new ArrayList<>(items);
    }

    /**
     * Whether the group is expanded, showing its items under the header.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
