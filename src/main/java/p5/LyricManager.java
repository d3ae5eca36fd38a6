/*
 * Both entry points do their library work on the AsyncRunner thread and then call notifyChanged,
 * which switches to the main thread. There, each changed song's lyric path is merged into the
 * equal songs in the player's queue and its entry is dropped from the LyricLoader cache.
 * LyricHelper then reloads it, and a MusicEvent goes out through MusicPlayer.
 */
package p5;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.lyric.LyricLoader;
import app.lyric.model.LyricSong;
import data.AsyncRunner;
import data.MusicLibrary;
import lyric.LyricHelper;
import lyric.MusicEvent;
import player.MusicPlayer;
import com.prisario.music.entity.MusicSet;

/**
 * Changes which lyric file songs use. The change is saved in the library, copied into the
 * player's queue, the song's cached lyric is dropped, screens showing the song reload it, and a
 * {@link MusicEvent} is posted.
 */
public class LyricManager {

    private LyricManager() {
    }

    /** Sets the song's lyric file; null clears it, so the lyric is searched again. */
    public static void setLyricPath(final Music music, String path) {
        if (music == null) {
            return;
        }
        // Set on the caller's object right away, then copied so later edits to that object cannot
        // reach the background save.
        music.setLyricPath(path);
        final Music copy = music.copy();
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Ids of 0 or below are not saved in the library, but screens are still notified.
                if (copy.getId() > 0) {
                    MusicLibrary.getInstance().updateMusic(copy, false);
                }
                List<Music> changed = new ArrayList<>();
                changed.add(copy);
                notifyChanged(changed, null);
            }
        });
    }

    /**
     * Every song whose lyric file is {@code oldPath} gets {@code newPath} (null: no lyric file),
     * for a renamed or deleted file. {@code done} runs on the main thread afterwards.
     */
    public static void replaceLyricPath(final String oldPath, final String newPath, final Runnable done) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<Music> changed = new ArrayList<>();
                // An empty or null old path matches nothing; done still runs after the empty
                // notification.
                if (!TextUtils.isEmpty(oldPath)) {
                    for (Music music : MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS)) {
                        if (oldPath.equals(music.getLyricPath())) {
                            // Changes the library's own Music objects in place before saving each
                            // one.
                            music.setLyricPath(newPath);
                            MusicLibrary.getInstance().updateMusic(music, false);
                            changed.add(music);
                        }
                    }
                }
                notifyChanged(changed, done);
            }
        });
    }

    /** Copies the new lyric paths into the queue and tells the screens, on the main thread. */
    private static void notifyChanged(final List<Music> changed, final Runnable done) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Music music : changed) {
                    // Only the lyric path is merged; updateMusic skips the queued entry that is
                    // this very object.
                    MusicPlayer.getInstance().updateMusic(music, new MusicPlayer.MusicMerger() {
                        @Override
                        public void merge(Music target, Music source) {
                            target.setLyricPath(source.getLyricPath());
                        }
                    }, null);
                    LyricLoader.getInstance().removeFromCache(new LyricSong(music));
                    LyricHelper.reload(music);
                    MusicPlayer.getInstance().post(new MusicEvent(music));
                }
                // Runs once, after every changed song has been handled, still on the main thread.
                if (done != null) {
                    done.run();
                }
            }
        });
    }
}
