/*
 * Builds letter sections from a list's names and keeps a RecyclerView and its RecyclerIndexBar in
 * step. updateIndex and update turn songs or sets into names, and build records where each
 * letter's run begins, then hands the letters to the bar. Taps on the bar come back through
 * scrollToSection, and list scrolls through markTopSection. The two parallel lists sections and
 * sectionStarts are the shared state, and both speak in data positions. Call release when the list
 * goes away, to detach the two listeners.
 */
package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import adapter.AdPositionMapper;

/**
 * Joins a list to its letter bar. The sections are the first letters of the list's names (A to Z,
 * "#" for anything else). The bar shows only for a list sorted by name, that is when each letter
 * forms one run, and only with two letters or more. Touching a letter scrolls the list to the
 * letter's first row, and scrolling the list marks the letter of the top row. Data positions go
 * through the position mapper when the adapter has extra rows.
 */
public class IndexHelper {
    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    /**
     * Parallel to sectionStarts: entry i of both describes the same section.
     */
    private final List<String> sections = new ArrayList<>();
    /** Data position of the first row of each section. */
    private final List<Integer> sectionStarts = new ArrayList<>();
    /**
     * With no mapper, data positions are used directly as adapter positions.
     */
    private AdPositionMapper positionMapper;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            markTopSection();
        }
    };

    public IndexHelper(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        recyclerView.addOnScrollListener(scrollListener);
        // The bar reports the index of the tapped section.
        indexBar.setOnIndexSelectedListener(this::scrollToSection);
        // Hidden until build finds at least two sections.
        indexBar.setVisibility(View.GONE);
    }

    public void setAdPositionHelper(AdPositionMapper mapper) {
        positionMapper = mapper;
    }

    /**
     * Indexes the songs of set by title. Playlists (positive ids) keep the user's order, so they
     * get no index.
     */
    public void updateIndex(MusicSet set, List<Music> musics) {
        List<String> names = new ArrayList<>();
        // A positive id leaves names empty, so build clears every section and hides the bar.
        if (set.getId() <= 0 && musics != null) {
            for (Music music : musics) {
                names.add(music.getTitle());
            }
        }
        build(names);
    }

    /**
     * Indexes a list of sets (albums, artists, genres) by name; folders (-6), whose name is their
     * path, by their last path segment.
     */
    public void update(int setId, List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        if (sets != null) {
            for (MusicSet set : sets) {
                String name = set.getName();
                if (setId == MusicSet.FOLDER && name != null) {
                    // lastIndexOf gives -1 when there is no slash, so the whole name is kept; a
                    // name ending in "/Rock" becomes "Rock".
                    name = name.substring(name.lastIndexOf('/') + 1);
                }
                names.add(name);
            }
        }
        build(names);
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        indexBar.setOnIndexSelectedListener(null);
    }

    private static String sectionOf(String name) {
        if (name != null) {
            name = name.trim();
            if (!name.isEmpty()) {
                // Leading spaces are ignored and the letter is upper-cased, so " abba" falls under
                // A. Digits, punctuation and letters outside A to Z fall under "#".
                char c = Character.toUpperCase(name.charAt(0));
                if (c >= 'A' && c <= 'Z') {
                    return String.valueOf(c);
                }
            }
        }
        return "#";
    }

    private void build(List<String> names) {
        sections.clear();
        sectionStarts.clear();
        for (int i = 0; i < names.size(); i++) {
            String section = sectionOf(names.get(i));
            // Rows that continue the current run add nothing.
            if (!sections.isEmpty() && sections.get(sections.size() - 1).equals(section)) {
                continue;
            }
            // For example, Apple, Banana, Avocado gives A at 0 and B at 1, then A again, so every
            // section is dropped and the bar is hidden.
            if (sections.contains(section)) {
                // A letter comes back after another one: the list is not sorted by name.
                sections.clear();
                sectionStarts.clear();
                break;
            }
            sections.add(section);
            sectionStarts.add(i);
        }
        indexBar.setSections(sections);
        indexBar.setVisibility(sections.size() > 1 ? View.VISIBLE : View.GONE);
        // The letter of the row now at the top is marked straight away, without waiting for a
        // scroll.
        markTopSection();
    }

    private void scrollToSection(int index) {
        if (index < 0 || index >= sectionStarts.size()) {
            return;
        }
        int position = sectionStarts.get(index);
        if (positionMapper != null) {
            // The data position is turned into the adapter position, which counts any extra rows.
            position = positionMapper.toWrappedPosition(position);
        }
        // Stops a running fling first, so it does not carry the list past the jump.
        recyclerView.stopScroll();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Offset 0 puts the row at the very top of a linear list; plain scrollToPosition, used for
        // other managers, only brings it into view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else if (manager != null) {
            manager.scrollToPosition(position);
        }
    }

    private void markTopSection() {
        if (sectionStarts.isEmpty() || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int top = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (top == RecyclerView.NO_POSITION) {
            return;
        }
        if (positionMapper != null) {
            // The top row's adapter position is turned back into a data position, to compare with
            // sectionStarts.
            top = positionMapper.toOriginalPosition(top);
        }
        int index = 0;
        // The starts are in ascending order, so this keeps the last section starting at or above
        // the top row; starts 0, 12 and 30 with top 20 give index 1.
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (sectionStarts.get(i) <= top) {
                index = i;
            }
        }
        indexBar.setSelectedIndex(index);
    }
}
