/*
 * Static main-thread registry that maps each listener to the single url it follows.
 * DownloadManager reads it at every delivery to find the listeners of a url, and release empties
 * it.
 */
package app.download;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners that follow the download of one url each, such as the rows of the theme list. A
 * listener registered again follows only its new url. Used on the main thread only.
 */
public class DownloadRegistry {

    /**
     * Keyed by listener, so registering a listener again replaces its url. Insertion order fixes
     * the order in which listeners are told.
     */
    private static final Map<DownloadListener, String> listeners = new LinkedHashMap<>();

    public static void register(String url, DownloadListener listener) {
        listeners.put(listener, url);
    }

    public static List<DownloadListener> getListeners(String url) {
        List<DownloadListener> result = new ArrayList<>();
        for (Map.Entry<DownloadListener, String> entry : listeners.entrySet()) {
            if (url.equals(entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Forgets every listener, when the screen that registered them closes.
     */
    public static void release() {
        listeners.clear();
    }
}
