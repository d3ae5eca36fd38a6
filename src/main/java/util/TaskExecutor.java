/*
 * A process-wide singleton wrapping one Handler on the main looper: post and postDelayed always
 * queue, while runOnUiThread and its alias runOnMain run inline when the caller is already on the
 * main thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * Bound to the main looper, so everything posted runs on the main thread in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts.
     */
    public void runOnUiThread(Runnable r) {
        // Comparing loopers tells whether the calling thread is the main one; when it is, r has
        // finished before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void runOnMain(Runnable r) {
        runOnUiThread(r);
    }
}
