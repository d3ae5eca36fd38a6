/*
 * Turns a loop mode and a shuffle mode into next and previous indexes over a queue given only by
 * its size and current index, so the caller owns the list. Plain play steps through the indexes in
 * order. Shuffled play keeps shuffleOrder, a permutation that begins with the song it started
 * from; at the end of a pass it prepares nextOrder, which ensureOrder adopts once play reaches
 * that order's first song. next and previous are synchronized because both read and replace these
 * lists, and equality covers only the two modes.
 */
package playmode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The player's play order: a loop mode and a shuffle mode, and the next and previous song index
 * they give for a queue. Shuffle walks a random order of the whole queue, so no song repeats until
 * every song has played.
 *
 * @param <T> the queued item type
 */
public class PlayQueue<T> {

    /** Repeat the current song when it ends. */
    public static final int LOOP_ONE = 0;
    /** Repeat the whole queue (the default). */
    public static final int LOOP_ALL = 1;
    /** Play the queue once and stop at its end. */
    public static final int LOOP_OFF = 2;

    /** Shuffle is on. */
    public static final int RANDOM_ON = 0;
    /** Shuffle is off (the default). */
    public static final int RANDOM_OFF = 1;

    private final int loopMode;
    private final int randomMode;
    private final Random random = new Random();
    /**
     * A permutation of 0..size-1, rebuilt whenever the size changes or the current index is not in
     * it.
     */
    private List<Integer> shuffleOrder = new ArrayList<>();
    /** The order of the pass that follows the current one, made when that pass is asked for. */
    private List<Integer> nextOrder;

    public PlayQueue(int loopMode, int randomMode) {
        // Unknown values fall back to repeat all and shuffle off.
        this.loopMode = loopMode == LOOP_ONE || loopMode == LOOP_OFF ? loopMode : LOOP_ALL;
        this.randomMode = randomMode == RANDOM_ON ? RANDOM_ON : RANDOM_OFF;
    }

    public int getLoopMode() {
        return loopMode;
    }

    /** 0 when shuffle is on, 1 when it is off. */
    public int getRandomMode() {
        return randomMode;
    }

    public boolean isShuffle() {
        return randomMode == RANDOM_ON;
    }

    /**
     * The index to play after {@code current} in a queue of {@code size} songs, or -1 to stop.
     *
     * @param auto true when the current song ended by itself, false for the "next" button (which
     *             always moves on, even in repeat-one mode)
     */
    public synchronized int next(int size, int current, boolean auto) {
        if (size <= 0) {
            return -1;
        }
        if (current < 0 || current >= size) {
            // With no valid current song, shuffle starts a fresh order at a random index;
            // otherwise play starts at 0.
            return isShuffle() ? randomStart(size) : 0;
        }
        // Only a song that ended by itself repeats; the next button falls through to the steps
        // below.
        if (auto && loopMode == LOOP_ONE) {
            return current;
        }
        if (isShuffle()) {
            ensureOrder(size, current);
            int pos = shuffleOrder.indexOf(current);
            if (pos + 1 < shuffleOrder.size()) {
                return shuffleOrder.get(pos + 1);
            }
            // In play-once mode the end of a shuffled pass stops play, but the next button still
            // starts a new pass.
            if (auto && loopMode == LOOP_OFF) {
                return -1;
            }
            // One pass is over: the next one is a new random order of every song that does not
            // start with this one. It is kept, so asking again gives the same answer.
            if (nextOrder == null) {
                nextOrder = randomOrder(size, current);
            }
            return nextOrder.get(0);
        }
        if (current + 1 < size) {
            return current + 1;
        }
        // Size 3, current 2: an automatic step in play-once mode stops with -1; any other case
        // wraps to 0.
        return auto && loopMode == LOOP_OFF ? -1 : 0;
    }

    /**
     * The index to play before {@code current}; it wraps around at the start. Repeat-one and
     * play-once do not hold the "previous" button back, so {@code auto} changes nothing.
     */
    public synchronized int previous(int size, int current, boolean auto) {
        if (size <= 0) {
            return -1;
        }
        if (current < 0 || current >= size) {
            return 0;
        }
        if (isShuffle()) {
            ensureOrder(size, current);
            int pos = shuffleOrder.indexOf(current);
            // At the first song of the order it wraps to the last one, so a valid index never gets
            // -1.
            return pos > 0 ? shuffleOrder.get(pos - 1) : shuffleOrder.get(shuffleOrder.size() - 1);
        }
        return current > 0 ? current - 1 : size - 1;
    }

    /** Index of a random song to start shuffled play with, and a new order from it. */
    private int randomStart(int size) {
        int start = random.nextInt(size);
        newOrder(size, start);
        return start;
    }

    private void ensureOrder(int size, int current) {
        if (nextOrder != null) {
            // The next pass begins with its first song; a song picked otherwise drops it.
            boolean begun = nextOrder.size() == size && nextOrder.get(0) == current;
            // waiting holds while play is still at the last song of the old pass, so the prepared
            // pass survives a repeated request.
            boolean waiting = shuffleOrder.size() == size && shuffleOrder.indexOf(current) == size - 1;
            // Example: order [1,0,2] ended at 2 and nextOrder [0,2,1] was made; a call with
            // current 0 adopts it, current 2 keeps waiting, and any other index drops it.
            if (begun) {
                shuffleOrder = nextOrder;
            }
            if (begun || !waiting) {
                nextOrder = null;
            }
        }
        // After nextOrder is adopted or dropped, a changed queue size or an index missing from the
        // order starts a new order from the current song.
        if (shuffleOrder.size() != size || !shuffleOrder.contains(current)) {
            newOrder(size, current);
        }
    }

    /** A new random order of all indexes beginning with {@code first}. */
    private void newOrder(int size, int first) {
        // A fresh order makes any prepared next pass stale.
        nextOrder = null;
        shuffleOrder.clear();
        for (int i = 0; i < size; i++) {
            if (i != first) {
                shuffleOrder.add(i);
            }
        }
        Collections.shuffle(shuffleOrder, random);
        // The first song is inserted after the shuffle so it stays at position 0, and next walks
        // on from it.
        shuffleOrder.add(0, first);
    }

    /** A random order of all indexes that does not begin with {@code notFirst} (unless alone). */
    private List<Integer> randomOrder(int size, int notFirst) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            order.add(i);
        }
        Collections.shuffle(order, random);
        // A swap with a random later slot keeps the rest random and keeps the song just played
        // from playing twice in a row across passes; a single song has nothing to swap with.
        if (size > 1 && order.get(0) == notFirst) {
            Collections.swap(order, 0, 1 + random.nextInt(size - 1));
        }
        return order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayQueue)) {
            return false;
        }
        PlayQueue<?> other = (PlayQueue<?>) o;
        return loopMode == other.loopMode && randomMode == other.randomMode;
    }

    @Override
    public int hashCode() {
        return loopMode * 31 + randomMode;
    }

    @Override
    public String toString() {
        return "PlayQueue{loop=" + loopMode + ", random=" + randomMode + "}";
    }
}
