/*
 * Supplies the app's shared background executors: a general pool sized from the CPU count, a
 * two-thread IO pool, and a factory for more named pools. Every pool has a fixed size, an
 * unbounded queue, idle threads that time out, and daemon threads named name-N. The ThreadPool
 * singleton forwards execute to the general pool, so it can be passed wherever an Executor is
 * wanted.
 */
package thread;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background thread pools: a general pool for short jobs, an IO pool for file work, and named
 * pools made on request. {@link #getInstance()} is the general pool as an Executor.
 */
public final class ThreadPool implements Executor {

    private static final ThreadPool INSTANCE = new ThreadPool();

    /**
     * The size is clamped to 2..4 threads: 8 cores give 4, 1 core gives 2 and 3 cores give 3.
     */
    private static final ThreadPoolExecutor GENERAL = newExecutor("ThreadPool",
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors())));
    private static final ThreadPoolExecutor IO = newExecutor("IoPool", 2);

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        GENERAL.execute(command);
    }

    public static ExecutorService getExecutor() {
        return GENERAL;
    }

    public static ExecutorService getIoExecutor() {
        return IO;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A pool of at most {@code size} threads named after {@code name}; idle threads end after 30 s
     * and jobs beyond the pool size wait in an unbounded queue.
     */
    public static ThreadPoolExecutor newExecutor(String name, int size) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new NamedThreadFactory(name));
        // Core and maximum sizes are equal and the queue is unbounded, so no extra threads are
        // ever made; only this setting lets idle threads end.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Numbering starts at 1, for example IoPool-1 and IoPool-2.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads don't keep the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }
}
