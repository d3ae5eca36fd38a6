/*
 * Runs a 100 ms tick on the main thread that copies MusicPlayer's progress into a LyricView. The
 * three setters record the enabled, playing and resumed state, and each calls update. update
 * starts the tick when all three are true and stops it otherwise. apply and isLyricTimed reach the
 * lyric through LyricHelper's Binding for the same view.
 */
package lyric;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.result.LyricStatus;
import event.PlayerRefreshEvent;
import player.MusicPlayer;

/**
 * Keeps a {@link LyricView} moving with playback. While it is enabled, the song plays
 * ({@link #setActive}) and the screen is resumed ({@link #setRunning}), it passes the play
 * position to the view every 100 ms, so the highlighted line moves smoothly between the player's
 * progress updates.
 */
public class LyricPresenter {

    private static final long TICK = 100;

    private final LyricView lyricView;
    /**
     * Bound to the main looper, so each tick touches the view on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private boolean active;
    private boolean running;
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            lyricView.setCurrentTime(MusicPlayer.getInstance().getProgress());
            // Reposts itself, so the ticks continue until update removes the callback.
            handler.postDelayed(this, TICK);
        }
    };

    public LyricPresenter(Context context, LyricView lyricView) {
        this.lyricView = lyricView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    /** Whether the song is playing. */
    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    /** Whether the screen is resumed. */
    public void setRunning(boolean running) {
        this.running = running;
        update();
    }

    /** Applies changed lyric settings; a changed auto-scroll setting re-lays the lyric. */
    public void apply(PlayerRefreshEvent event) {
        if (event.isAutoScrollChanged()) {
            LyricHelper.refresh(lyricView);
        }
    }

    /**
     * True when the shown lyric has time tags. The lyric settings dialog is opened with this
     * value: a timed lyric gets the timing offset row, a plain one the auto-scroll row.
     */
    public boolean isLyricTimed() {
        LyricStatus status = LyricHelper.getStatus(lyricView);
        // False while the lyric is loading or the view is unbound.
        return status != null && status.isTimed();
    }

    private void update() {
        boolean shouldTick = enabled && active && running;
        // Returns when nothing changed, so repeated calls never start a second tick chain.
        if (shouldTick == ticking) {
            return;
        }
        ticking = shouldTick;
        // Any pending tick is removed first, so at most one is ever queued. When starting, the
        // first tick runs right away instead of after 100 ms.
        handler.removeCallbacks(this.tick);
        if (shouldTick) {
            handler.post(this.tick);
        }
    }
}
