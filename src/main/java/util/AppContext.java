/*
 * A process-wide singleton that holds the Application for code without a Context, plus a simple
 * event bus. getContext and getApplication return null until init has run. Listeners live in a
 * copy-on-write list, so postEvent walks a snapshot and a listener may add or remove listeners
 * while it is being called. Each event is delivered synchronously, in registration order.
 */
package util;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application Context for code that has no Context of its own, and a small list of
 * listeners for app-wide events (for example type 6, a host that was destroyed).
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    /**
     * The field is volatile so the Application set by init is seen by readers on other threads.
     */
    private volatile Application application;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Called once by the application class in onCreate.
     */
    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public void addEventListener(EventListener listener) {
        // Null and duplicate listeners are ignored, so adding the same listener twice still
        // delivers each event to it once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    /**
     * Delivers an event to every registered listener on the calling thread.
     */
    public void postEvent(int type, Object payload) {
        Event event = new Event(type, payload);
        for (EventListener listener : listeners) {
            // If a listener throws, the remaining listeners are skipped and the exception reaches
            // the caller of postEvent.
            listener.onEvent(event);
        }
    }

    /**
     * An app-wide event: a type code and an optional payload.
     */
    public static class Event {
        private final int type;
        private final Object payload;

        public Event(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        public int getType() {
            return type;
        }

        public Object getPayload() {
            return payload;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
