/*
 * Interface that screens implement to take part in lyric loads. It covers a veto before the load
 * starts, a loading notice, the result, and a match test used to drop the loads of a destroyed
 * host.
 */
package app.lyric.model;

import app.lyric.result.LyricStatus;

/**
 * Receives the answer of a lyric load. Every method runs on the main thread.
 */
public interface LyricCallback {

    /** False cancels the load before it starts. */
    boolean canLoad(LyricSong song);

    /** The load was queued and will answer later. */
    void onLoading(LyricSong song);

    void onResult(LyricSong song, LyricStatus status);

    /**
     * True when this callback belongs to the given object of an app-wide "host destroyed" event,
     * so its pending loads are dropped.
     */
    boolean accepts(Object payload);
}
