/*
 * Value object pairing a flag set with a callback, used as the key for a waiting load.
 */
package app.lyric;

import app.lyric.model.LyricCallback;

/**
 * One waiting load in {@link LyricLoader}: the flags it was made with and the callback to answer.
 * Two requests are equal when both are equal, so a repeated load is not queued twice.
 */
class LyricRequest {

    private final int flags;
    private final LyricCallback callback;

    LyricRequest(int flags, LyricCallback callback) {
        this.flags = flags;
        this.callback = callback;
    }

    int getFlags() {
        return flags;
    }

    LyricCallback getCallback() {
        return callback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LyricRequest)) {
            return false;
        }
        LyricRequest other = (LyricRequest) o;
        // The callback is compared by identity, not by equals, so two distinct callback objects
        // always count as different requests.
        return flags == other.flags && callback == other.callback;
    }

    @Override
    public int hashCode() {
        // identityHashCode matches the identity test in equals, so equal requests always hash
        // alike.
        return 31 * flags + System.identityHashCode(callback);
    }
}
