/*
 * Loads lyrics for a song through one shared instance, answering from a 20-entry memory cache when
 * allowed and otherwise queueing the caller's request under its song and starting a local or
 * network search task. Tasks report back through dispatchResult or dispatchFinal. Called off the
 * main thread, load, both dispatch methods and removeFromCache repost themselves to the main
 * looper, so they change the cache and the pending-request map only there. dispatchResult can keep
 * some requests queued and start a network search for them, while dispatchFinal ends every request
 * for the song.
 */
package app.lyric;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.lyric.model.LyricCallback;
import app.lyric.model.LyricSong;
import app.lyric.model.LyricStatusFactory;

import app.lyric.result.LyricStatus;
import com.prisario.music.activity.base.BaseActivity;

import thread.ThreadPool;

import util.AppContext;
import app.util.FlagUtil;
import app.util.ListUtil;

public class LyricLoader implements AppContext.EventListener {

    public final static Uri FILES_CONTENT_URI = MediaStore.Files.getContentUri("external");
    private static volatile LyricLoader instance;
    /**
     * Keyed by LyricSong equality; with LruCache's default entry size of one it holds at most 20
     * songs.
     */
    private final LruCache<LyricSong, LyricStatus> cache;
    private final Handler handler;
    /**
     * Requests waiting for a result, grouped by song; load creates an entry and a dispatch removes
     * it once its list is empty.
     */
    private final Map<LyricSong, List<LyricRequest>> pendingRequests;
    private final ThreadPoolExecutor executor;

    public static LyricLoader getInstance() {
        if (instance == null) {
            synchronized (LyricLoader.class) {
                if (instance == null) {
                    instance = new LyricLoader();
                }
            }
        }
        return instance;
    }

    private LyricLoader() {
        this.cache = new LruCache<>(20);
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingRequests = new HashMap<>();
        // Network searches run on this two-thread pool; local searches use the shared IO executor
        // instead.
        this.executor = ThreadPool.newExecutor("LyricNetLoader", 2);
        AppContext.getInstance().addEventListener(this);
    }

    @Override
    public void onEvent(AppContext.Event event) {
        // The screen-destroyed event drops queued requests whose callback accepts the payload. A song's list can
        // be left empty here; dispatchResult removes such entries when a result for that song
        // arrives.
        if (event.getType() == BaseActivity.EVENT_SCREEN_DESTROYED) {
            for (Map.Entry<LyricSong, List<LyricRequest>> entry : this.pendingRequests.entrySet()) {
                ListUtil.removeIf(entry.getValue(), request -> isCallbackFor(event, request));
            }
        }
    }

    /**
     * Flag bits: 1 allows a cache hit, 2 asks for a local search and 4 for a network search, with
     * 2 winning when both are set. Flags 3 with a found result cached answers at once, flags 6
     * queues the request and starts a local search, and flags without 2 or 4 and no cache hit get
     * NOT_SEARCHED.
     */
    public void load(final LyricSong song, final int flags, final LyricCallback callback) {
        if (!ThreadPool.isMainThread()) {
            this.handler.post(() -> this.loadOnMainThread(song, flags, callback));
        } else {
            if (!callback.canLoad(song)) {
                return;
            }
            LyricStatus cached;
            if (TextUtils.isEmpty(song.getPath())) {
                callback.onResult(song, LyricStatusFactory.create(LyricStatus.NO_SONG));
            } else if (FlagUtil.isSet(flags, 1) && (cached = cache.get(song)) != null) {
                callback.onResult(song, cached);
            } else if (FlagUtil.isSet(flags, 2) || FlagUtil.isSet(flags, 4)) {
                List<LyricRequest> requests = this.pendingRequests.get(song);
                if (requests == null) {
                    requests = new ArrayList<>();
                    this.pendingRequests.put(song, requests);
                }
                LyricRequest lyricRequest = new LyricRequest(flags, callback);
                // Duplicates are found by LyricRequest equality; an equal request already queued
                // gets no second onLoading and starts no extra task.
                if (requests.contains(lyricRequest)) {
                    return;
                }
                requests.add(lyricRequest);
                callback.onLoading(song);
                if (FlagUtil.isSet(flags, 2)) {
                    ThreadPool.getIoExecutor().execute(new LocalLyricTask(song));
                } else {
                    this.executor.execute(new NetLyricTask(song));
                }
            } else {
                callback.onResult(song, LyricStatusFactory.create(LyricStatus.NOT_SEARCHED));
            }
        }
    }

    /**
     * Requests are notified and dequeued unless the song is local, the status is not found and the
     * request asked for a network search; those stay queued and a network task starts for them.
     * Example: a local song whose local search fails, with requests flagged 2 and 2|4: the first
     * gets the result, the second waits for the NetLyricTask.
     */
    void dispatchResult(final LyricSong song, final LyricStatus status) {
        if (!ThreadPool.isMainThread()) {
            this.handler.post(() -> this.dispatchResultOnMainThread(song, status));
            return;
        }
        // Only found lyrics are cached; other results are still delivered.
        final boolean found = status.isFound();
        if (found) {
            this.cache.put(song, status);
        }
        final List<LyricRequest> list = this.pendingRequests.get(song);
        if (list == null) {
            return;
        }
        final boolean local = song.isLocal();
        // An empty list is left by onEvent pruning; it is dropped here without notifying anyone.
        if (list.isEmpty()) {
            this.pendingRequests.remove(song);
            return;
        }
        List<LyricRequest> toNotify = new ArrayList<>();
        ListUtil.moveMatching(list, toNotify, candidate -> shouldNotify(found, local, candidate));

        for (LyricRequest request : toNotify) {
            request.getCallback().onResult(song, status);
        }

        if (!list.isEmpty()) {
            this.executor.execute(new NetLyricTask(song));
        } else {
            this.pendingRequests.remove(song);
        }
    }

    public void removeFromCache(final LyricSong key) {
        if (!ThreadPool.isMainThread()) {
            this.handler.post(() -> this.removeOnMainThread(key));
        } else {
            this.cache.remove(key);
        }
    }

    /**
     * Ends the song's search: every queued request for it is removed and notified with this status
     * whatever its flags, and no follow-up task starts.
     */
    void dispatchFinal(final LyricSong lyricSong, final LyricStatus status) {
        if (!ThreadPool.isMainThread()) {
            this.handler.post(() -> this.dispatchFinalOnMainThread(lyricSong, status));
            return;
        }
        final boolean found = status.isFound();
        if (found) {
            this.cache.put(lyricSong, status);
        }
        final List<LyricRequest> list = this.pendingRequests.remove(lyricSong);
        if (list == null) {
            return;
        }
        for (LyricRequest request : list) {
            request.getCallback().onResult(lyricSong, status);
        }
    }

    private void loadOnMainThread(LyricSong song, int flags, LyricCallback callback) {
        load(song, flags, callback);
    }

    private static boolean isCallbackFor(AppContext.Event event, LyricRequest request) {
        return request.getCallback().accepts(event.getPayload());
    }

    private void dispatchResultOnMainThread(LyricSong song, LyricStatus status) {
        dispatchResult(song, status);
    }

    /**
     * True when lyrics were found, the song is not local, or the request lacks the network bit 4.
     */
    private static boolean shouldNotify(boolean notify, boolean local, LyricRequest request) {
        return notify || !local || !FlagUtil.isSet(request.getFlags(), 4);
    }

    private void dispatchFinalOnMainThread(LyricSong song, LyricStatus status) {
        dispatchFinal(song, status);
    }

    private void removeOnMainThread(LyricSong song) {
        removeFromCache(song);
    }
}
