/*
 * Adapts the loader's LyricCallback to screen-side methods. Each default method turns the loader's
 * LyricSong into a LyricRequest and calls the matching screen method, so implementers only write
 * the four abstract ones.
 */
package p5;

import android.content.Context;

import app.lyric.model.LyricCallback;
import app.lyric.model.LyricSong;
import app.lyric.result.LyricStatus;

/**
 * A screen waiting for a lyric load, in screen terms. It is a {@link LyricCallback}: the loader's
 * calls are passed on to the methods below.
 */
public interface LyricRequestListener extends LyricCallback {

    boolean isSearchable(LyricRequest request);

    void onSearchBegin(LyricRequest request);

    void onLyricLoaded(LyricRequest request, LyricStatus status);

    /** True when the context is the screen this listener belongs to. */
    boolean isHostContext(Context context);

    @Override
    default boolean canLoad(LyricSong song) {
        return isSearchable(toRequest(song));
    }

    @Override
    default void onLoading(LyricSong song) {
        onSearchBegin(toRequest(song));
    }

    @Override
    default void onResult(LyricSong song, LyricStatus status) {
        onLyricLoaded(toRequest(song), status);
    }

    @Override
    default boolean accepts(Object payload) {
        // Only a Context payload can match; anything else, null included, is refused.
        return payload instanceof Context && isHostContext((Context) payload);
    }

    static LyricRequest toRequest(LyricSong song) {
        // A song that is already a LyricRequest is passed on as is; any other is wrapped around
        // its Music, giving a new object on each call.
        return song instanceof LyricRequest ? (LyricRequest) song : new LyricRequest(song.getMusic());
    }
}
