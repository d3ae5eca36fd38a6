/*
 * Posts named Runnables to the main thread for one owner and tracks them by name until they start.
 * post() records each task in a name-keyed map guarded by the map's own lock, so it may be called
 * from any thread. Each task's wrapper drops its map entry just before the task body runs, and
 * cancelAll() unqueues whatever is still waiting.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs named tasks on the main thread for one owner (a screen or fragment). A task posted with
 * {@code replace} replaces a task of the same name that has not run yet; {@link #cancelAll()}
 * drops everything still waiting, for when the owner goes away.
 */
public class TaskHelper {

    /**
     * Bound to the main looper, so every task runs on the UI thread whichever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> pending = new HashMap<>();

    /**
     * Posts the task to the main thread.
     */
    public void post(Task task, boolean replace) {
        task.owner = this;
        synchronized (pending) {
            if (replace) {
                // Only the waiting task is unqueued; a task that has already started finishes
                // normally.
                Task old = pending.remove(task.getName());
                if (old != null) {
                    handler.removeCallbacks(old.wrapper);
                }
            }
            pending.put(task.getName(), task);
        }
        handler.post(task.wrapper);
    }

    public void cancelAll() {
        synchronized (pending) {
            for (Task task : pending.values()) {
                handler.removeCallbacks(task.wrapper);
            }
            pending.clear();
        }
    }

    private void finished(Task task) {
        synchronized (pending) {
            // The identity check keeps a newer task of the same name, posted after this one, in
            // the map.
            if (pending.get(task.getName()) == task) {
                pending.remove(task.getName());
            }
        }
    }

    /**
     * A unit of work with a name; tasks with the same name replace each other.
     */
    public abstract static class Task implements Runnable {
        private final String name;
        private TaskHelper owner;
        /**
         * The handler is given this wrapper rather than the task, so the task leaves the map
         * before its body runs. A task that reposts its own name from run() therefore stays
         * pending.
         */
        final Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                if (owner != null) {
                    owner.finished(Task.this);
                }
                Task.this.run();
            }
        };

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
