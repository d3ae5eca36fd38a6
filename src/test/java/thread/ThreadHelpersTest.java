/*
 * Checks, under Robolectric, which thread runs queued jobs and the results they post. record
 * builds runnables that append their name and thread to one shared log. The tests hand these
 * runnables to AsyncRunner, TaskExecutor, TaskScheduler and ThreadPool, then advance the main
 * looper so work posted to it can run. Results posted to the main thread stay queued until the
 * looper is idled, so each test checks the log both before and after idling.
 */
package thread;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import data.AsyncRunner;
import scheduler.TaskScheduler;
import testutil.TestMusic;
import util.TaskExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadHelpersTest {

    /**
     * The log is synchronized because jobs append to it from worker threads while the test thread
     * reads it.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        TestMusic.setUp();
    }

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                // Looper.myLooper() is null on a thread without a looper, so a worker counts as
                // not main and is logged by its thread name, e.g. "first@music-library".
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                log.add(name + (main ? "@main" : "@" + Thread.currentThread().getName()));
            }
        };
    }

    @Test
    public void backgroundJobsPostTheirResultsToTheMainThread() throws Exception {
        AsyncRunner.execute(record("first"));
        // The test expects that a job that throws does not stop later jobs, since "second" must
        // still be logged.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("a failing job");
            }
        });
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                record("second").run();
                TaskExecutor.getInstance().runOnUiThread(record("library result"));
            }
        });
        TestMusic.drain();
        ThreadPool.getIoExecutor().submit(new Runnable() {
            @Override
            public void run() {
                TaskExecutor.getInstance().runOnMain(record("io result"));
            }
        }).get(10, TimeUnit.SECONDS);
        assertEquals("[first@music-library, second@music-library]", log.toString());

        // Idling runs the queued main-thread tasks in posting order: "library result", then "io
        // result".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first@music-library, second@music-library, library result@main, io result@main]",
                log.toString());
        // On the main thread the result runs at once.
        TaskExecutor.getInstance().runOnUiThread(record("direct"));
        // The four earlier entries take indexes 0 to 3, so "direct" is at 4, logged at once
        // without idling.
        assertEquals("direct@main", log.get(4));
    }

    @Test
    public void scheduledJobRunsOnceAfterTheLastRequest() throws Exception {
        // "save" is scheduled here on the main thread, then rescheduled from a pool thread with
        // "new"; the test expects the reschedule to replace the pending job, so "old" never runs.
        TaskScheduler.schedule("save", record("old"), 300);
        ThreadPool.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                TaskScheduler.reschedule("save", record("new"), 300);
                TaskScheduler.schedule("other", record("other"), 100);
                TaskScheduler.schedule("dropped", record("dropped"), 100);
                TaskScheduler.cancel("dropped");
            }
        }).get(10, TimeUnit.SECONDS);

        // After 200 ms only "other" (100 ms) has fired; "dropped" was cancelled and the 300 ms
        // "save" is still waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[other@main]", log.toString());
        // After 1200 ms in all, "new" has run exactly once and "old" never has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[other@main, new@main]", log.toString());
    }
}
