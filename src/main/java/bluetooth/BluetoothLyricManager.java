/*
 * Singleton that, while enabled, keeps a MediaSession whose title is the current lyric line. A
 * main-thread Runnable polls the player every 500 ms. update republishes the playback state only
 * when play/pause changes and the metadata only when the line changes, so remote devices do not
 * get identical updates. start and stop create and release the session and the polling together.
 * setEnabled drives them and saves the choice, and the constructor restores it.
 */
package bluetooth;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import app.music.helper.MusicPreferences;
import lyric.LyricHelper;
import player.MusicPlayer;
import util.AppContext;

/**
 * Bluetooth lyrics: while on, a media session publishes the current lyric line as the song title,
 * so car kits and headsets that show the title show the lyric (the song's own title and artist go
 * into the artist field). The session also passes play, pause, next and previous from the device
 * to the player. Calls are made on the main thread.
 */
public class BluetoothLyricManager {

    private static final String KEY = "preference_bluetooth_lyric";
    /**
     * Polling period in milliseconds, so a lyric line change can reach the device up to this late.
     */
    private static final long TICK = 500;

    /**
     * Created lazily without locking, so getInstance relies on all calls coming from the main
     * thread.
     */
    private static BluetoothLyricManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private MediaSession session;
    private String lastLine;
    private boolean lastPlaying;

    /**
     * Reschedules itself after each update. Removing it in stop ends the loop.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update(false);
            handler.postDelayed(this, TICK);
        }
    };

    private BluetoothLyricManager() {
        // Restores the saved setting. Calling setEnabled here also writes the same value back.
        if (MusicPreferences.getInstance().getBoolean(KEY, false)) {
            setEnabled(true);
        }
    }

    public static BluetoothLyricManager getInstance() {
        if (instance == null) {
            instance = new BluetoothLyricManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Turns Bluetooth lyrics on or off and saves the setting. */
    public void setEnabled(boolean enabled) {
        // Saved before the early return, so the stored value matches the request even when the
        // state does not change.
        MusicPreferences.getInstance().putBoolean(KEY, enabled);
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            start();
        } else {
            stop();
        }
    }

    private void start() {
        Context context = AppContext.getInstance().getContext();
        // Without a context no session or polling is created, although enabled stays true.
        if (context == null) {
            return;
        }
        session = new MediaSession(context, "BluetoothLyric");
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                // onPlay and onPause check the state first because the player only offers a
                // toggle; a repeated play therefore never pauses.
                if (!MusicPlayer.getInstance().isPlaying()) {
                    MusicPlayer.getInstance().playPause();
                }
            }

            @Override
            public void onPause() {
                if (MusicPlayer.getInstance().isPlaying()) {
                    MusicPlayer.getInstance().playPause();
                }
            }

            @Override
            public void onSkipToNext() {
                MusicPlayer.getInstance().next();
            }

            @Override
            public void onSkipToPrevious() {
                MusicPlayer.getInstance().previous();
            }
        });
        session.setActive(true);
        // Forced, so the device gets the state and line right away instead of after the first
        // tick.
        update(true);
        handler.postDelayed(tick, TICK);
    }

    private void stop() {
        handler.removeCallbacks(tick);
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
        // Cleared so that a later start does not compare against a line from the old session.
        lastLine = null;
    }

    /** Publishes the line and play state when they changed (or always with {@code force}). */
    private void update(boolean force) {
        if (session == null) {
            return;
        }
        MusicPlayer player = MusicPlayer.getInstance();
        Music music = player.getCurrentMusic();
        int position = player.getPosition();
        boolean playing = player.isPlaying();
        String line = LyricHelper.getCurrentLine(music, position);
        // A null title becomes an empty string, so both the fallback line and the artist text are
        // never null.
        String title = music.getTitle() == null ? "" : music.getTitle();
        if (line == null) {
            // Without a current lyric line, the song title is shown as the title.
            line = title;
        }
        if (force || playing != lastPlaying) {
            lastPlaying = playing;
            // The position is sent with speed 1, so the device can advance its own progress
            // between the updates sent on play/pause changes.
            session.setPlaybackState(new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                            | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
                    .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position, 1f)
                    .build());
        }
        if (force || !TextUtils.equals(line, lastLine)) {
            lastLine = line;
            // Example: a song titled "Song" with artist "Band" gets "Song - Band" in the artist
            // field; without an artist it gets only "Song".
            String artist = music.hasArtist() ? title + " - " + music.getArtist() : title;
            session.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, line)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbum())
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, music.getDuration())
                    .build());
        }
    }
}
