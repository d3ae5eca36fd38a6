/*
 * Queues theme-picture downloads on one background thread and reports them on the main thread.
 * startDownload marks the url as waiting in a shared state map. The worker then marks it as
 * running, fetches the server copy into a temp file, renames that file into place and removes the
 * map entry, so getState afterwards goes by whether the file exists. Every callback goes through
 * post, which also reaches the listeners DownloadRegistry holds for the url at delivery time.
 */
package app.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.DownloadListener;
import app.download.DownloadRegistry;
import preference.PreferenceBase;
import util.AppContext;

/**
 * Downloads theme pictures one at a time into the app's files. A theme url names its file by its
 * path; the file is fetched from the theme server, whose address is the setting
 * {@link #KEY_SERVER} in the prefs file {@link #PREFS} (default {@link #DEFAULT_SERVER}).
 * <p>
 * States: 0 not downloaded, 1 waiting, 2 downloading, 3 downloaded.
 */
public class DownloadManager {

    public static final String PREFS = "download";
    public static final String KEY_SERVER = "theme_server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8642";

    /**
     * Only queued or running urls have an entry. The map is written by callers and by the worker
     * thread, hence the concurrent map.
     */
    private static final Map<String, Integer> states = new ConcurrentHashMap<>();
    /**
     * One thread, so downloads run one at a time, in the order they were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static int getState(String url) {
        Integer state = states.get(url);
        if (state != null) {
            return state;
        }
        // With no entry, for example after a finished or failed download, the state comes from the
        // file: 3 if it exists, else 0.
        return new File(getLocalPath(url)).exists() ? 3 : 0;
    }

    /**
     * The file a url is (or will be) downloaded to, e.g. ".../files/download/1a2b3c_bg_11.webp".
     */
    public static String getLocalPath(String url) {
        File dir = new File(AppContext.getInstance().getContext().getFilesDir(), "download");
        // Takes the last path segment and turns unsafe characters into '_', so "bg 11.webp"
        // becomes "bg_11.webp". The hash prefix keeps files of the same name from different urls
        // apart.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name).getPath();
    }

    /**
     * The address the url is fetched from: its path and query on the configured theme server.
     */
    public static String getServerUrl(String url) throws IOException {
        String server = new PreferenceBase(PREFS).getString(KEY_SERVER, DEFAULT_SERVER);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // getFile gives the path plus the query, so a server "S/" and a url path
        // "/themes/a.webp?v=2" give "S/themes/a.webp?v=2". A malformed url throws
        // MalformedURLException, which is an IOException.
        return server + new URL(url).getFile();
    }

    /**
     * Queues the download unless it is queued or running already. The listener and the listeners
     * registered for the url are told about it on the main thread.
     */
    public static void startDownload(final String url, final DownloadListener listener) {
        // putIfAbsent checks and marks in one atomic step, so two calls for the same url queue it
        // only once. The second caller's listener gets no callbacks unless it is registered in
        // DownloadRegistry.
        if (states.putIfAbsent(url, 1) != null) {
            return;
        }
        executor.execute(() -> {
            states.put(url, 2);
            post(url, listener, l -> l.onDownloadStart(url));
            int code = download(url, listener);
            // The entry is removed before the end is posted, so a listener that reads getState in
            // onDownloadEnd sees 3 or 0.
            states.remove(url);
            post(url, listener, l -> l.onDownloadEnd(url, code));
        });
    }

    private static int download(String url, DownloadListener listener) {
        File file = new File(getLocalPath(url));
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getServerUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives code 1, and no file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            long count = 0;
            int lastPercent = -1;
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    count += read;
                    // One progress call per percent at most.
                    int percent = total > 0 ? (int) (count * 100 / total) : -1;
                    // With a known length of 1,000,000 bytes, the first 8192-byte chunk gives 0%,
                    // which is posted because lastPercent starts at -1. After that, one call is
                    // made each time the percent rises. With an unknown length, percent stays -1
                    // and no progress is posted.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long current = count;
                        final long length = total > 0 ? total : count;
                        post(url, listener, l -> l.onDownloadProgress(url, current, length));
                    }
                }
            }
            // A body shorter than the announced length, or a failed rename, gives code 1. The
            // final file only appears once it is complete.
            if ((total > 0 && count != total) || !temp.renameTo(file)) {
                return 1;
            }
            return 0;
        } catch (IOException e) {
            // Connect or read timeouts after 15 s, a bad url and write errors all end here as code
            // 2.
            return 2;
        } finally {
            // Removes a partial temp file. After a successful rename the temp file no longer
            // exists.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    /**
     * Tells the given listener and those registered for the url, each once.
     */
    private static void post(final String url, final DownloadListener listener, final Call call) {
        mainHandler.post(() -> {
            // A set, so a listener that is both passed in and registered is told only once. The
            // registry is read here, on the main thread where it is used.
            Set<DownloadListener> targets = new LinkedHashSet<>();
            if (listener != null) {
                targets.add(listener);
            }
            targets.addAll(DownloadRegistry.getListeners(url));
            for (DownloadListener target : targets) {
                call.on(target);
            }
        });
    }
}
