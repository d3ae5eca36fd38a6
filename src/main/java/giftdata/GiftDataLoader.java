/*
 * Keeps the gift-wall entries in a lock-guarded list along with a set of change listeners.
 * setItems replaces the whole list and then calls every listener. Readers get snapshot copies, so
 * a caller sees either all of the old entries or all of the new ones.
 */
package giftdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the entries of the "gift" wall (other apps recommended in the side menu) and tells
 * listeners when they change. The entries come from a promotion service; none is part of this
 * app, so the list stays empty unless something delivers entries through {@link #setItems(List)}.
 */
public class GiftDataLoader {

    private final List<GiftItem> items = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while setItems iterates without a
     * ConcurrentModificationException. The loop sees the list as it was when the loop began.
     */
    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized List<GiftItem> getItems() {
        // Returns an unmodifiable copy, so callers can neither change the entries nor see a later
        // setItems alter the list under them.
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    public synchronized int getCount() {
        return items.size();
    }

    /**
     * Replaces the entries and notifies the listeners on the calling thread.
     */
    public void setItems(List<GiftItem> newItems) {
        synchronized (this) {
            items.clear();
            // A null list just clears the entries.
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        // Listeners are called outside the lock, so they do not hold the monitor while they run. A
        // getItems call made from inside a listener already returns the new entries.
        for (DataListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    public void addListener(DataListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    public interface DataListener {
        void onDataChanged();
    }

    /**
     * One recommended app: its name and the page that opens when it is chosen.
     */
    public static class GiftItem {
        private final String title;
        private final String url;

        public GiftItem(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
