/*
 * Runnable for the network step. It fetches lyric text, saves it, parses it, and always ends the
 * load with dispatchFinal, so no further search follows.
 */
package app.lyric;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;

import app.lyric.model.LyricSong;
import app.lyric.model.LyricStatusFactory;
import app.lyric.result.LyricStatus;
import g4.LyricSearcher;
import lyric.source.StringLyricResource;
import x4.OnlineLyricSearch;

/**
 * Asks the lyric search server for a song's lyric. A found lyric is saved as a .lrc file (so the
 * next local search finds it) and answered through {@link LyricLoader#dispatchFinal}.
 */
class NetLyricTask implements Runnable {

    private final LyricSong song;

    NetLyricTask(LyricSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        Music music = song.getMusic();
        LyricStatus status;
        try {
            String text = OnlineLyricSearch.fetch(music, null);
            // Null text means the server had no lyric.
            if (text == null) {
                status = LyricStatusFactory.create(LyricStatus.NOT_FOUND);
            } else {
                // When saving fails and file is null, the lines are still answered, only without a
                // path.
                File file = LyricSearcher.saveLyric(music, text);
                // The text is parsed just like a file, so text with no lines gives NOT_FOUND.
                status = LyricStatusFactory.create(new StringLyricResource(text),
                        file == null ? null : file.getAbsolutePath());
            }
        } catch (IOException e) {
            // A network failure gives ERROR rather than NOT_FOUND.
            status = LyricStatusFactory.create(LyricStatus.ERROR);
        }
        LyricLoader.getInstance().dispatchFinal(song, status);
    }
}
