/*
 * Coalesces rapid order saves into one background write. saveOrder records the newest list and set
 * id under a lock, and posts a task only when nothing is already waiting. Later calls made before
 * that task runs just replace the waiting values. The task takes whatever is newest, clears the
 * slot, writes the order through MusicLibrary and marks the set's sort style custom.
 */
package data;

import com.prisario.music.entity.Music;

import java.util.List;

import app.music.helper.MusicPreferences;

/**
 * Stores the order a list was dragged into. A drag calls {@link #saveOrder} on every swap; only
 * the newest order still waiting is written, on the library thread.
 */
public class MusicOrderSaver {

    private final Object lock = new Object();
    private List<Music> pendingMusics;
    private int pendingSetId;

    /**
     * Takes a snapshot the caller no longer changes. The set then shows its songs in this custom
     * order instead of a sort style.
     */
    public void saveOrder(List<Music> musics, int setId) {
        boolean queued;
        synchronized (lock) {
            // True when a task is already posted and will pick up these values, so no second task
            // is posted.
            queued = pendingMusics != null;
            pendingMusics = musics;
            pendingSetId = setId;
        }
        if (!queued) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    List<Music> musics;
                    int setId;
                    synchronized (lock) {
                        musics = pendingMusics;
                        setId = pendingSetId;
                        // Cleared inside the lock so that a saveOrder call arriving during the
                        // write posts a fresh task instead of being lost.
                        pendingMusics = null;
                    }
                    MusicLibrary.getInstance().updateMusics(musics, setId);
                    MusicPreferences.getInstance().setSortStyle(setId, "custom");
                }
            });
        }
    }
}
