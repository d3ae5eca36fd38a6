/*
 * A search result wrapping one song, matched on its title, artist or album.
 */
package app.search;

import com.prisario.music.entity.Music;

/**
 * A song found by its title, artist or album.
 */
public class MusicItem extends SearchItem {

    private final Music music;

    public MusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    @Override
    public boolean matches(String query) {
        // An empty query matches every song without consulting its fields; query must not be null.
        return query.isEmpty() || contains(music.getTitle(), query) || contains(music.getArtist(), query)
                || contains(music.getAlbum(), query);
    }
}
