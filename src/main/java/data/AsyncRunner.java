/*
 * Runs every submitted job in submission order on one shared daemon thread named "music-library".
 * execute wraps each job so that a RuntimeException is logged rather than thrown, and run simply
 * delegates to execute.
 */
package data;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs library and database jobs one after another on a single background thread, so writes made
 * through the library keep the order in which they were asked for. A job that needs the main
 * thread afterwards posts its result there itself.
 */
public final class AsyncRunner {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "music-library");
            // As a daemon, this worker never keeps the process alive by itself.
            thread.setDaemon(true);
            return thread;
        }
    });

    private AsyncRunner() {
    }

    /**
     * Queues the job. An exception thrown by one job is logged and does not stop the jobs queued
     * after it.
     */
    public static void execute(final Runnable runnable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Catching here lets the queued jobs after this one still run. Only
                // RuntimeException is caught, so an Error is not handled here.
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Log.e("AsyncRunner", "job failed", e);
                }
            }
        });
    }

    /**
     * Same as {@link #execute(Runnable)}.
     */
    public static void run(Runnable runnable) {
        execute(runnable);
    }
}
