/*
 * Robolectric tests of how EventDispatcher delivers events to methods marked with EventHandler.
 * Each listener class appends a line to the shared log, tagged with the thread it ran on. The
 * first test flips a ConfigManager setting from a ThreadPool thread and checks that handlers and
 * player callbacks run only once the main looper is idled. The second test checks delivery order,
 * duplicate registration, overridden handlers, Object-typed handlers and unregistering during a
 * dispatch.
 */
package dispatch;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import audioeffect.EqualizerHost;
import equalizer.ConfigManager;
import event.ScanFinishedEvent;
import lifecycle.ActivityCallback;
import player.MusicPlayer;
import subscriber.EventHandler;
import testutil.TestMusic;
import thread.ThreadPool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    /**
     * Shared by the inner listener classes, which are non-static so they can append here; tests
     * compare its toString form, so entry order matters.
     */
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestMusic.setUp();
    }

    /**
     * Labels the caller by comparing its looper with the main looper; a thread with no looper also
     * counts as "background".
     */
    private String thread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
    }

    public class EffectListener {
        @EventHandler
        public void onEffect(EqualizerHost.EffectChangedEvent event) {
            log.add("effect enabled=" + event.isEnabledChanged() + " on " + thread());
        }

        @EventHandler
        public void onScan(ScanFinishedEvent event) {
            log.add("scan");
        }
    }

    /**
     * Overrides onEffect and re-annotates it; the second test expects only "any-effect" for this
     * object, once, never the base handler as well.
     */
    public class AnyListener extends EffectListener {
        @EventHandler
        @Override
        public void onEffect(EqualizerHost.EffectChangedEvent event) {
            log.add("any-effect");
        }
    }

    /**
     * The handler is private and takes Object; the second test expects it to receive both event
     * types.
     */
    public class ObjectListener {
        @EventHandler
        private void onAnything(Object event) {
            log.add("any " + event.getClass().getSimpleName());
        }
    }

    @Test
    public void settingPostedOffTheMainThreadReachesHandlersOnIt() throws Exception {
        EventDispatcher.getInstance().register(new EffectListener());
        MusicPlayer.getInstance().addCallback(new ActivityCallback() {
            @Override
            public void onEvent(Object event) {
                log.add("player " + event.getClass().getSimpleName() + " on " + thread());
            }
        });
        final boolean enabled = ConfigManager.getInstance().isEnabled();
        ThreadPool.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().setEnabled(!enabled, true);
            }
        }).get(10, TimeUnit.SECONDS);
        // The executor task has finished by now, yet nothing is logged, so delivery must be
        // waiting on the main looper.
        assertEquals("[]", log.toString());

        // Running the queued main-thread work delivers the effect event and then the
        // ThemeChangedEvent to the player callback, both on main.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[effect enabled=true on main, player ThemeChangedEvent on main]", log.toString());
        assertEquals(!enabled, ConfigManager.getInstance().isEnabled());
    }

    @Test
    public void eachRegisteredObjectGetsMatchingHandlersOnceInOrder() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        final EffectListener first = new EffectListener();
        AnyListener second = new AnyListener();
        EffectListener third = new EffectListener() {
            @Override
            public void onScan(ScanFinishedEvent event) {
                log.add("third-scan");
                // Unregisters first while the scan event is being delivered; first was registered
                // after third, so it never logs "scan" for this event.
                EventDispatcher.getInstance().unregister(first);
            }
        };
        dispatcher.register(third);
        dispatcher.register(second);
        // Registering second twice still yields one "scan" and one "any-effect" in the expected
        // log.
        dispatcher.register(second);
        dispatcher.register(first);
        dispatcher.register(new ObjectListener());

        dispatcher.post(new ScanFinishedEvent());
        dispatcher.post(new EqualizerHost.EffectChangedEvent(false, true, false, false));
        // Expected trace: third, then second's inherited onScan, then ObjectListener for the scan;
        // then third, second's override and ObjectListener for the effect event, whose
        // isEnabledChanged is false here.
        assertEquals("[third-scan, scan, any ScanFinishedEvent, effect enabled=false on main,"
                + " any-effect, any EffectChangedEvent]", log.toString());
    }
}
