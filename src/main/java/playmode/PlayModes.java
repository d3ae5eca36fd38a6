/*
 * Builds PlayQueue values for the mode buttons. Each step reads the stored loop and shuffle modes
 * from MusicPreferences, moves to the next state and returns a fresh queue, storing nothing
 * itself. The loop and shuffle buttons each change one mode, while nextMode cycles one combined
 * four-state button. The icon methods map a queue's modes to drawables for either button style.
 */
package playmode;

import androidx.annotation.DrawableRes;

import com.prisario.music.entity.Music;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;

/**
 * Play-mode steps for the mode buttons and their icons. Each next* method starts from the stored
 * mode (the player persists every mode it is given) and returns a new {@link PlayQueue} for
 * {@code MusicPlayer.setPlayMode}.
 */
public class PlayModes {

    private PlayModes() {
    }

    /** A play mode from a loop mode (PlayQueue.LOOP_*) and a shuffle mode (PlayQueue.RANDOM_*). */
    public static PlayQueue<Music> create(int loopMode, int randomMode) {
        // PlayQueue maps unknown values to repeat all and shuffle off, so out-of-range stored
        // values come back as defaults.
        return new PlayQueue<>(loopMode, randomMode);
    }

    /** The stored play mode. */
    public static PlayQueue<Music> current() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        return create(preferences.getLoopMode(), preferences.getRandomMode());
    }

    /** Repeat all, then repeat one, then play once; shuffle stays as it is. */
    public static PlayQueue<Music> nextLoopMode() {
        PlayQueue<Music> queue = current();
        int loop;
        // Any loop mode other than all or one, including off, goes to repeat all.
        switch (queue.getLoopMode()) {
            case PlayQueue.LOOP_ALL:
                loop = PlayQueue.LOOP_ONE;
                break;
            case PlayQueue.LOOP_ONE:
                loop = PlayQueue.LOOP_OFF;
                break;
            default:
                loop = PlayQueue.LOOP_ALL;
                break;
        }
        // Each call returns a new queue, so its shuffle order starts empty.
        return new PlayQueue<>(loop, queue.getRandomMode());
    }

    /** Turns shuffle on or off; the loop mode stays as it is. */
    public static PlayQueue<Music> nextShuffleMode() {
        PlayQueue<Music> queue = current();
        int random = queue.isShuffle() ? PlayQueue.RANDOM_OFF : PlayQueue.RANDOM_ON;
        return new PlayQueue<>(queue.getLoopMode(), random);
    }

    /**
     * Cycles one combined mode: repeat all, repeat one, shuffle (repeating all), play once.
     */
    public static PlayQueue<Music> nextMode() {
        PlayQueue<Music> queue = current();
        // Shuffle counts as the third state whatever its loop mode, so the next step is play once
        // with shuffle off.
        if (queue.isShuffle()) {
            return new PlayQueue<>(PlayQueue.LOOP_OFF, PlayQueue.RANDOM_OFF);
        }
        switch (queue.getLoopMode()) {
            case PlayQueue.LOOP_ALL:
                return new PlayQueue<>(PlayQueue.LOOP_ONE, PlayQueue.RANDOM_OFF);
            case PlayQueue.LOOP_ONE:
                // Repeat one leads to shuffle, which is stored with repeat all.
                return new PlayQueue<>(PlayQueue.LOOP_ALL, PlayQueue.RANDOM_ON);
            default:
                return new PlayQueue<>(PlayQueue.LOOP_ALL, PlayQueue.RANDOM_OFF);
        }
    }

    @DrawableRes
    public static int getLoopIcon(PlayQueue<?> queue) {
        // Anything other than one or off draws the repeat-all icon, matching PlayQueue's default.
        switch (queue.getLoopMode()) {
            case PlayQueue.LOOP_ONE:
                return R.drawable.contracts_mode_loop_one;
            case PlayQueue.LOOP_OFF:
                return R.drawable.contracts_mode_loop_off;
            default:
                return R.drawable.contracts_mode_loop_all;
        }
    }

    @DrawableRes
    public static int getShuffleIcon(PlayQueue<?> queue) {
        return queue.isShuffle() ? R.drawable.contracts_mode_shuffle_on : R.drawable.contracts_mode_shuffle_off;
    }

    /** One icon for the combined mode: shuffle when it is on, else the loop icon. */
    @DrawableRes
    public static int getIconRes(PlayQueue<?> queue) {
        // The shuffle icon wins whenever shuffle is on, as in nextMode, where shuffle is one of
        // the four states.
        return queue.isShuffle() ? R.drawable.contracts_mode_shuffle_on : getLoopIcon(queue);
    }
}
