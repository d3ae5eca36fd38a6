/*
 * Delivers posted objects to the annotated methods of registered objects. register and unregister
 * edit one identity-compared list under its own lock, and post hands each event to dispatch on the
 * main thread. dispatch walks a snapshot of that list and asks getHandlers for each subscriber
 * class's handler methods, which are found once by reflection and then cached. A handler runs when
 * its single parameter type accepts the event, so a handler for a supertype also gets subclass
 * events.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import subscriber.EventHandler;

/**
 * A small event bus. Objects register themselves; a posted event reaches each registered object's
 * {@link EventHandler} methods whose parameter type accepts it. Delivery always happens on the
 * main thread, in registration order.
 */
public class EventDispatcher {

    private static final String TAG = "EventDispatcher";

    /**
     * Volatile so that the double-checked creation in getInstance gives other threads a fully
     * built object.
     */
    private static volatile EventDispatcher instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Compared by identity (==), not equals, so two equal but distinct objects are separate
     * subscribers; every access holds this list's lock.
     */
    private final List<Object> subscribers = new ArrayList<>();
    /**
     * Handler methods per concrete subscriber class, filled on the first dispatch to that class
     * and never cleared.
     */
    private final Map<Class<?>, List<Method>> handlerCache = new HashMap<>();

    public static EventDispatcher getInstance() {
        // The first check avoids the lock once the instance exists; the second stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    /** Adds the object; registering it twice has no further effect. */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscribers) {
            for (Object o : subscribers) {
                if (o == subscriber) {
                    return;
                }
            }
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            // Walks backwards so that removing index i does not shift entries still to be visited;
            // an object that is not registered, or null, changes nothing.
            for (int i = subscribers.size() - 1; i >= 0; i--) {
                if (subscribers.get(i) == subscriber) {
                    subscribers.remove(i);
                }
            }
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (subscribers) {
            for (Object o : subscribers) {
                if (o == subscriber) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delivers the event on the main thread: at once when called there, otherwise posted to it.
     */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        // On the main thread every handler has run by the time post returns; from any other thread
        // post returns at once and delivery happens later, in the order events were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    }

    private void dispatch(Object event) {
        List<Object> targets;
        synchronized (subscribers) {
            // Copied under the lock so handlers may register or unregister during delivery without
            // disturbing this loop; objects registered meanwhile get only later events.
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // A subscriber unregistered by an earlier handler of this event is skipped.
            if (!isRegistered(target)) {
                continue;
            }
            for (Method method : getHandlers(target.getClass())) {
                // getHandlers keeps only one-parameter methods, so index 0 exists; isInstance lets
                // an event reach handlers declared for any of its supertypes or interfaces.
                if (method.getParameterTypes()[0].isInstance(event)) {
                    invoke(method, target, event);
                }
            }
        }
    }

    private void invoke(Method method, Object target, Object event) {
        try {
            // An exception from a handler is rethrown below, which ends this dispatch, so
            // subscribers after it do not get the event.
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }

    private List<Method> getHandlers(Class<?> type) {
        synchronized (handlerCache) {
            List<Method> methods = handlerCache.get(type);
            if (methods == null) {
                methods = new ArrayList<>();
                // Walks up from the subscriber class and stops before Object; subclass methods are
                // collected first so that isOverridden drops the superclass versions they
                // override.
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Method method : c.getDeclaredMethods()) {
                        if (method.isAnnotationPresent(EventHandler.class)
                                && method.getParameterTypes().length == 1
                                && !method.isBridge() && !isOverridden(methods, method)) {
                            method.setAccessible(true);
                            methods.add(method);
                        }
                    }
                }
                handlerCache.put(type, methods);
            }
            return methods;
        }
    }

    /** True when a subclass method with the same signature was already collected. */
    private static boolean isOverridden(List<Method> collected, Method method) {
        for (Method m : collected) {
            // Matches on the name and the one parameter type; the return type is not compared.
            if (m.getName().equals(method.getName())
                    && m.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }
}
