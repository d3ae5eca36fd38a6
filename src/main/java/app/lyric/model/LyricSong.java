/*
 * Key for lyric loads, wrapping a song. A null song becomes Music.getEmpty(), so getMusic never
 * returns null. Equality and hashing use only the path.
 */
package app.lyric.model;

import com.prisario.music.entity.Music;

/**
 * The song a lyric is loaded for. Two LyricSongs are the same key when their song paths are
 * equal.
 */
public class LyricSong {

    private final Music music;

    public LyricSong(Music music) {
        this.music = music == null ? Music.getEmpty() : music;
    }

    public Music getMusic() {
        return music;
    }

    /** The song's file path; empty or null when there is nothing to load for. */
    public String getPath() {
        return music.getPath();
    }

    /** True for a song stored on this device (not a stream). */
    public boolean isLocal() {
        String path = music.getPath();
        // A null path counts as not local.
        return path != null && !path.startsWith("http://") && !path.startsWith("https://");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LyricSong)) {
            return false;
        }
        String path = getPath();
        String other = ((LyricSong) o).getPath();
        // Two songs with null paths are equal, and hashCode gives 0 for both, consistent with
        // this.
        return path != null ? path.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        String path = getPath();
        return path != null ? path.hashCode() : 0;
    }
}
