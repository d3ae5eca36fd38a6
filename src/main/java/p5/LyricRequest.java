/*
 * Adds nothing to LyricSong; the subtype lets LyricRequestListener.toRequest reuse a request
 * instead of wrapping it again.
 */
package p5;

import com.prisario.music.entity.Music;

import app.lyric.model.LyricSong;

/**
 * A lyric load for one song, as screens ask for it. It is the song key of
 * {@link app.lyric.LyricLoader}.
 */
public class LyricRequest extends LyricSong {

    public LyricRequest(Music music) {
        super(music);
    }
}
