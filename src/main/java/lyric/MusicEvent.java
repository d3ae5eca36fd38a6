/*
 * Carries the Music whose lyric data changed, storing it as given and returning it unchanged.
 */
package lyric;

import com.prisario.music.entity.Music;

/**
 * Posted when a song's lyric data changed (lyric file or time offset).
 */
public class MusicEvent {

    private final Music music;

    public MusicEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
