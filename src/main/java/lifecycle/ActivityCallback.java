package lifecycle;

import com.prisario.music.entity.Music;

import theme.Theme;

/**
 * What the player tells every live screen. Screens register with the player and receive these
 * calls on the main thread; each role has one method, a no-op unless the screen overrides it.
 */
public interface ActivityCallback {

    /** The current song changed (never null; an empty queue gives {@link Music#getEmpty()}). */
    default void onMusicChanged(Music music) {
    }

    /** Playback started or paused. */
    default void setPlaying(boolean playing) {
    }

    /** The playing position in ms; ticks while a song plays. */
    default void updateProgress(int progress) {
    }

    /** The loop or shuffle mode changed. */
    default void updateModeButtons() {
    }

    /** The songs of the queue or the library changed. */
    default void refreshMusicList() {
    }

    /** The queue's source switched between the active music set and the play list. */
    default void onQueueChanged() {
    }

    /** The music sets or playlists changed. */
    default void reloadData() {
    }

    /** The app's theme changed. */
    default void onThemeChanged(Theme theme) {
    }

    /** An event posted through the player's bus. */
    default void onEvent(Object event) {
    }
}
