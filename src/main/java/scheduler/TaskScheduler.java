package scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed delayed jobs on the main thread. A new job under a key replaces the one still waiting
 * under it, so repeated calls act as a debounce.
 */
public final class TaskScheduler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private TaskScheduler() {
    }

    /**
     * Runs {@code task} on the main thread after {@code delayMs}, replacing a pending job of the
     * same key.
     */
    public static void schedule(String key, Runnable task, long delayMs) {
        synchronized (PENDING) {
            Runnable old = PENDING.remove(key);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    synchronized (PENDING) {
                        if (PENDING.get(key) != this) {
                            return;
                        }
                        PENDING.remove(key);
                    }
                    task.run();
                }
            };
            PENDING.put(key, wrapper);
            HANDLER.postDelayed(wrapper, delayMs);
        }
    }

    public static void reschedule(String key, Runnable task, long delayMs) {
        schedule(key, task, delayMs);
    }

    public static void postDelayed(String key, Runnable task, long delayMs) {
        schedule(key, task, delayMs);
    }

    public static void cancel(String key) {
        synchronized (PENDING) {
            Runnable old = PENDING.remove(key);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
        }
    }
}
