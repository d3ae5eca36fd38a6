/*
 * Singleton timer: start sets COUNTING and posts tick on the main handler. tick reposts itself and
 * reports the remaining time until endTime passes, then onTimeUp either finishes at once or polls
 * waitForSongEnd. finish pauses playback, reports FINISHED and may exit the app. Every state
 * change first calls stopTasks, so at most one of the two runnables stays pending.
 */
package core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prisario.music.entity.Music;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.music.helper.MusicPreferences;
import player.MusicPlayer;
import task.ExitTask;

/**
 * The sleep timer. While counting it tells its listeners the remaining time every second; when
 * the time is up it stops playback, or exits the app when the after-timer setting says so
 * ({@code getAfterTimerOperation()} 1). With "finish the current song" on
 * ({@code isTimerAfterPlay()}) it waits until the playing song ends. All calls and callbacks are
 * on the main thread.
 */
public class SleepTimer {

    /** Counting down; the time is the remaining ms. */
    public static final int STATE_COUNTING = 0;
    /** The time is up and the after-timer action ran. */
    public static final int STATE_FINISHED = 1;
    /** No timer is set. */
    public static final int STATE_OFF = 2;

    private static final long TICK = 1000;
    /**
     * Interval in ms for polling the song end, and how near the end counts as finished.
     */
    private static final long END_CHECK = 300;

    /**
     * Created lazily without locking, which the main-thread-only rule allows.
     */
    private static SleepTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list, so a listener can remove itself inside updateSleepTime without
     * breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_OFF;
    /**
     * On the elapsedRealtime clock, so wall-clock changes do not move the end, and time spent in
     * deep sleep still counts.
     */
    private long endTime;
    /**
     * The song playing when the time ran out; a different song ends the wait.
     */
    private Music waitingMusic;

    public interface Listener {
        /** {@code type} is a state; {@code timerMillis} is the remaining time while counting. */
        void updateSleepTime(int type, long timerMillis);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getRemainingTime();
            if (remaining > 0) {
                notifyListeners();
                // The last delay is cut to what remains. Example: with 2500 ms left, ticks run at
                // 2500, 1500 and 500 ms left, the last posting 500 ms, and the next run finds 0
                // and calls onTimeUp.
                handler.postDelayed(this, Math.min(TICK, remaining));
            } else {
                onTimeUp();
            }
        }
    };

    private final Runnable waitForSongEnd = new Runnable() {
        @Override
        public void run() {
            MusicPlayer player = MusicPlayer.getInstance();
            Music music = player.getCurrentMusic();
            // The song counts as over when playback stopped, the song changed, or 300 ms or less
            // remain. Example: duration 180000 and position 179800 leave 200, so the timer
            // finishes.
            boolean songOver = !player.isPlaying() || !music.equals(waitingMusic)
                    || music.getDuration() - player.getPosition() <= END_CHECK;
            if (songOver) {
                finish();
            } else {
                handler.postDelayed(this, END_CHECK);
            }
        }
    };

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Starts (or restarts) counting down {@code millis}. */
    public void start(long millis) {
        // A restart also cancels a pending wait for the song end.
        stopTasks();
        state = STATE_COUNTING;
        // A negative time counts as zero, so the first tick goes straight to onTimeUp.
        endTime = SystemClock.elapsedRealtime() + Math.max(0, millis);
        handler.post(tick);
        notifyListeners();
    }

    /** Clears the timer. */
    public void cancel() {
        stopTasks();
        state = STATE_OFF;
        notifyListeners();
    }

    public int getTimerState() {
        return state;
    }

    public boolean isCounting() {
        return state == STATE_COUNTING;
    }

    /** The remaining ms while counting, else 0. */
    public long getRemainingTime() {
        if (state != STATE_COUNTING) {
            return 0;
        }
        // Clamped, so listeners never get a negative time; while waiting for the song end the
        // state is still COUNTING but this gives 0.
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    private void onTimeUp() {
        MusicPlayer player = MusicPlayer.getInstance();
        // Waiting is for a song actually playing; a paused player finishes at once.
        if (MusicPreferences.getInstance().isTimerAfterPlay() && player.isPlaying()) {
            waitingMusic = player.getCurrentMusic();
            handler.post(waitForSongEnd);
        } else {
            finish();
        }
    }

    private void finish() {
        stopTasks();
        state = STATE_FINISHED;
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.isPlaying()) {
            // playPause toggles, so it is called only while playing to make sure it pauses.
            player.playPause();
        }
        // Listeners hear FINISHED, with 0 remaining, before any exit starts.
        notifyListeners();
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 1) {
            new ExitTask().exit();
        }
    }

    private void stopTasks() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(waitForSongEnd);
        // Cleared so a restarted or cancelled timer holds no old song.
        waitingMusic = null;
    }

    private void notifyListeners() {
        long remaining = getRemainingTime();
        for (Listener listener : listeners) {
            listener.updateSleepTime(state, remaining);
        }
    }
}
