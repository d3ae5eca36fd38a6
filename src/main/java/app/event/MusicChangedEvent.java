/*
 * Immutable event carrying the song whose stored data changed, so subscribers can refresh it.
 */
package app.event;

import com.prisario.music.entity.Music;

/**
 * Posted when a song's stored data changed (rating, duration, tags).
 */
public class MusicChangedEvent {

    private final Music music;

    public MusicChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
