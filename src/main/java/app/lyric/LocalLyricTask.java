/*
 * Runnable that looks for a lyric stored on the device. A song marked as having none is answered
 * at once with a final NOT_FOUND. Otherwise each local search hit that is a real file is read
 * until one yields lines, and the answer goes to dispatchResult.
 */
package app.lyric;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.List;

import app.lyric.model.LyricSong;
import app.lyric.model.LyricStatusFactory;
import app.lyric.result.LyricStatus;
import g4.LyricSearcher;
import g4.SearchResult;
import i4.LyricItem;
import lyric.source.FileLyricResource;

/**
 * Looks for a song's lyric on this device and answers through
 * {@link LyricLoader#dispatchResult}, which may go on to a network search when nothing was found.
 * A song whose lyric path starts with "NONE" was marked by the user as having no lyric: that
 * answer is final.
 */
class LocalLyricTask implements Runnable {

    private final LyricSong song;

    LocalLyricTask(LyricSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        Music music = song.getMusic();
        String lyricPath = music.getLyricPath();
        if (lyricPath != null && lyricPath.startsWith(Music.LYRIC_NONE)) {
            LyricLoader.getInstance().dispatchFinal(song, LyricStatusFactory.create(LyricStatus.NOT_FOUND));
            return;
        }
        // Stays NOT_FOUND when no hit is a file. Otherwise it holds the answer for the last file
        // tried, which may be ERROR or NOT_FOUND.
        LyricStatus status = LyricStatusFactory.create(LyricStatus.NOT_FOUND);
        List<SearchResult<LyricItem>> results = LyricSearcher.searchLocal(music);
        for (SearchResult<LyricItem> result : results) {
            // Skips hits whose path is missing or is a directory.
            if (!new File(result.getPath()).isFile()) {
                continue;
            }
            status = LyricStatusFactory.create(new FileLyricResource(result.getPath()), result.getPath());
            // Stops at the first file that has lines. An empty or unreadable file moves on to the
            // next hit.
            if (status.isFound()) {
                break;
            }
        }
        LyricLoader.getInstance().dispatchResult(song, status);
    }
}
