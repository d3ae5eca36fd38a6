/*
 * Mutable holder for one duplicate group. Songs are collected in an ArrayList, then finish swaps
 * in a read-only copy. Because addMusic only adds while the list is an ArrayList, later adds are
 * silently dropped; setMusics reopens the group. The key and the expanded flag are plain fields
 * for the list screen.
 */
package app.duplicate;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Songs with the same content (the same file checksum, its key). The first song is the group's
 * head; the duplicate finder shows it as the group row and the songs as its expandable children.
 */
public class DuplicateGroup {

    /**
     * Holds at least one song from construction on, unless setMusics is given an empty list, after
     * which getFirst throws.
     */
    private List<Music> musics = new ArrayList<>();
    private String key;
    private boolean expanded;

    public DuplicateGroup(Music first) {
        musics.add(first);
    }

    /** Adds a song; ignored once the group is finished. */
    public void addMusic(Music music) {
        // The read-only list made by finish is not an ArrayList, so this test is the finished
        // check.
        if (musics instanceof ArrayList) {
            musics.add(music);
        }
    }

    /** Replaces the songs (the first becomes the head); the group stays open for more. */
    public void setMusics(List<Music> list) {
        musics = new ArrayList<>(list);
    }

    /** Ends collecting: the song list becomes read-only. */
    public void finish() {
        musics = Collections.unmodifiableList(new ArrayList<>(musics));
    }

    public Music getMusic(int index) {
        return musics.get(index);
    }

    /**
     * Returns the live list, so before finish a caller can change the group through it.
     */
    public List<Music> getMusics() {
        return musics;
    }

    public int size() {
        return musics.size();
    }

    public int getCount() {
        return musics.size();
    }

    public Music getFirst() {
        return musics.get(0);
    }

    public Music getHeaderMusic() {
        return getFirst();
    }

    /** The shared checksum. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
