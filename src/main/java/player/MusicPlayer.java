/*
 * Public methods mostly wrap their work in runOnMain, so the engine code (load, createPlayer, the
 * MediaPlayer listeners and the ramps) runs on the main thread, while queue fields are read and
 * written under lock. A song plays through load, createPlayer, onPlayerPrepared, onPlayerReady and
 * startPlayer. The progress task then polls the position, saves it now and then, and starts a
 * crossfade near the end. The following song is either prepared ahead and chained gaplessly or
 * faded in while the old player fades out. Every queue edit saves the queue in the background and
 * notifies the screens.
 */
package player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.MusicChangedEvent;
import app.event.PlayListChangedEvent;
import app.music.helper.MusicPreferences;
import app.util.ListUtil;
import data.AsyncRunner;
import data.MusicLibrary;
import equalizer.ConfigManager;
import event.LibraryChangedEvent;
import event.PlaylistChangedEvent;
import lifecycle.ActivityCallback;
import playmode.PlayModes;
import playmode.PlayQueue;
import util.AppContext;

/**
 * The app's one music player: keeps the play queue, plays it with {@link MediaPlayer} and tells
 * the registered screens, on the main thread, what changed. Any method may be called from any
 * thread: the queue is guarded by {@code lock}, the media players live on the main thread. The
 * queue is saved in the library as set -9, the song and position in MusicPreferences.
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";
    /**
     * Timings are in milliseconds. The progress tick runs every 500 while playing and saves the
     * position once 5000 have passed since the last save; loads, pauses and song ends save as
     * well.
     */
    private static final int PROGRESS_INTERVAL = 500;
    private static final int SAVE_INTERVAL = 5000;
    /**
     * Length of the volume fade on pause and start, used only when volume fade is on.
     */
    private static final int PAUSE_FADE_DURATION = 400;
    /**
     * Length of a faded left/right volume change from setVolume.
     */
    private static final int BALANCE_FADE_DURATION = 300;
    /**
     * Ramps advance every 50 ms, so a 400 ms fade runs in about eight steps.
     */
    private static final int RAMP_STEP = 50;
    /** Previous restarts a song that has played this long (with "replay song" on). */
    private static final int REPLAY_THRESHOLD = 3000;

    private static MusicPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards queue, index, setMusics, setActive and queueTouched; the engine fields below are
     * main-thread only and need no lock.
     */
    private final Object lock = new Object();
    /**
     * Copy-on-write, so a screen registering or leaving during a dispatch does not disturb the
     * loop over it.
     */
    private final List<ActivityCallback> callbacks = new CopyOnWriteArrayList<>();

    // Queue state, guarded by lock.
    private final List<Music> queue = new ArrayList<>();
    /**
     * -1 means no current song; otherwise it is an index into queue, kept in step by every queue
     * edit.
     */
    private int index = -1;
    /**
     * A copy of the list passed to the last setQueue. setActive says whether that call got a set,
     * and any later edit clears it through leaveSetMode.
     */
    private List<Music> setMusics = Collections.emptyList();
    private boolean setActive;
    /** Set by the first queue change, so a late restore does not overwrite it. */
    private boolean queueTouched;

    /**
     * Volatile so any thread can read these without taking the lock.
     */
    private volatile PlayQueue<Music> playMode;
    private volatile boolean playing;
    private volatile int position;
    /** The audio session every song plays in; the equalizer effects attach to it. */
    private volatile int audioSessionId;

    // Engine state, main thread only.
    private MediaPlayer player;
    /** Prepared and able to play; until then {@code position} is where it will start. */
    private boolean prepared;
    /**
     * Set by each load and by a repeat of the same song; startPlayer records one play-history
     * entry and clears it.
     */
    private boolean historyPending;
    /** Gapless: the next song, prepared ahead for {@link MediaPlayer#setNextMediaPlayer}. */
    private MediaPlayer nextPlayer;
    /**
     * The Music object nextPlayer was made for; load compares by identity to reuse that player.
     */
    private Music nextMusic;
    private boolean nextPrepared;
    /** Not gapless: the previous song fading out while the current one fades in. */
    private MediaPlayer fadingPlayer;
    /**
     * Failed loads in a row; reset when a song gets ready.
     */
    private int errorCount;
    private long lastSaveTime;
    /**
     * The equalizer host is applied once, after the first player is created.
     */
    private boolean effectsApplied;

    /**
     * Current per-channel volumes, interpolated by applyVolume between the from- and to-values.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float fromLeftVolume = 1f;
    private float fromRightVolume = 1f;
    private float toLeftVolume = 1f;
    private float toRightVolume = 1f;
    private final Ramp fadeRamp = new Ramp();
    /** The current song plays at this level, the fading one at 1 minus it. */
    private final Ramp crossRamp = new Ramp();
    /** Progress of a volume change from the from- to the to-volumes. */
    private final Ramp balanceRamp = new Ramp();
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending tick.
     */
    private final Runnable progressTask = this::onProgressTick;
    /** Another app took the audio focus: pause, unless "play along with other apps" is on. */
    private final AudioManager.OnAudioFocusChangeListener focusListener = change -> {
        // Only full or transient loss pauses; other focus changes, and regaining focus, leave
        // playback as it is.
        if ((change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                && playing && !SimultaneousPlayManager.getInstance().isEnabled()) {
            pause();
        }
    };

    /**
     * The first call also starts restore, which loads the saved queue in the background.
     */
    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
            instance.restore();
        }
        return instance;
    }

    private MusicPlayer() {
        // The mode is rebuilt from the saved loop and random settings.
        playMode = PlayModes.create(prefs().getLoopMode(), prefs().getRandomMode());
        AudioManager audio = (AudioManager) AppContext.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // generateAudioSessionId returns a negative error code when it fails; clamping to 0 makes
        // createPlayer adopt the first player's own session instead.
        audioSessionId = Math.max(0, audio.generateAudioSessionId());
    }

    // Screens and events

    public void addCallback(ActivityCallback callback) {
        // Registering the same screen twice is ignored.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ActivityCallback callback) {
        callbacks.remove(callback);
    }

    public List<ActivityCallback> getActivityCallbacks() {
        // A copy, so callers can keep or change it without touching the live list.
        return new ArrayList<>(callbacks);
    }

    /** Delivers the event to every registered screen's onEvent, on the main thread. */
    public void post(Object event) {
        if (event != null) {
            // Null events are dropped. Delivery happens inline when called on the main thread and
            // is posted there otherwise.
            dispatch(callback -> callback.onEvent(event));
        }
    }

    public void postEvent(Object event) {
        post(event);
    }

    /** The player draws nothing of its own, so a new theme needs nothing here. */
    public void notifyThemeChanged() {
    }

    // State

    public boolean isPlaying() {
        return playing;
    }

    /** The current song, or {@link Music#getEmpty()} while the queue is empty. */
    public Music getCurrentMusic() {
        synchronized (lock) {
            // Bounds-checked, so index -1 or an index past a shrunk queue yields the empty song
            // instead of throwing.
            return index >= 0 && index < queue.size() ? queue.get(index) : Music.getEmpty();
        }
    }

    public Music getPlayingMusic() {
        return getCurrentMusic();
    }

    public int getCurrentIndex() {
        synchronized (lock) {
            return index;
        }
    }

    public int getPlayListSize() {
        synchronized (lock) {
            return queue.size();
        }
    }

    /** The queue, as a new list (whatever the flag). */
    public List<Music> getPlayList(boolean snapshot) {
        synchronized (lock) {
            return new ArrayList<>(queue);
        }
    }

    public int getPosition() {
        // Only the main thread asks the MediaPlayer; other threads get the value last stored by a
        // tick, pause, seek or load.
        if (isMainThread() && player != null && prepared) {
            position = player.getCurrentPosition();
        }
        return position;
    }

    public int getProgress() {
        return getPosition();
    }

    /** The music set the queue was started from, and whether the queue still plays it as is. */
    public PlayingSet getMusicSet() {
        synchronized (lock) {
            return new PlayingSet(setMusics, setActive);
        }
    }

    public PlayQueue<Music> getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayQueue<Music> mode) {
        // Saves both parts of the mode, refreshes the screens' buttons, and re-runs prepareNext
        // because the gapless next song depends on the mode.
        playMode = mode;
        prefs().setLoopMode(mode.getLoopMode());
        prefs().setRandomMode(mode.getRandomMode());
        dispatch(ActivityCallback::updateModeButtons);
        runOnMain(this::prepareNext);
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    // Playing

    public void playPause() {
        runOnMain(() -> {
            // playing is read on the main thread, where all its writes happen.
            if (playing) {
                pause();
            } else {
                resume();
            }
        });
    }

    public void next() {
        runOnMain(() -> step(true));
    }

    /** Plays the previous song; with "replay song" on, a song past 3 s restarts instead. */
    public void previous() {
        runOnMain(() -> {
            // Example with replay on: at 5000 ms the song restarts at 0; at 2000 ms the previous
            // song plays.
            if (prefs().isReplaySong() && getPosition() > REPLAY_THRESHOLD) {
                seek(0, true);
            } else {
                step(false);
            }
        });
    }

    /** Moves to the position (kept within the song); {@code play} also starts a paused song. */
    public void seekTo(int ms, boolean play) {
        runOnMain(() -> seek(ms, play));
    }

    public void seekBy(int deltaMs, boolean play) {
        // The sum can fall outside the song; seek clamps it, so 1000 ms minus 5000 lands at 0.
        runOnMain(() -> seek(getPosition() + deltaMs, play));
    }

    /** Plays the song at {@code at} of the list (which becomes the queue), or of the queue. */
    public void play(List<Music> list, int at) {
        // The copy is taken on the calling thread. With a null list, at indexes the current queue,
        // and an out-of-range at does nothing. The new queue is not tied to a set.
        List<Music> copy = list == null ? null : new ArrayList<>(list);
        runOnMain(() -> {
            if (at < 0 || at >= (copy != null ? copy.size() : getPlayListSize())) {
                return;
            }
            if (copy != null) {
                setQueue(copy, null);
            }
            load(at, true, 0);
        });
    }

    /**
     * Plays a music set's songs from {@code start}. Flags 1 and 2 are a tap on a song, 5 plays
     * the set from its start. A tap on the playing song of the same list only resumes it; with
     * "click adds to queue" on, a tap keeps the queue and puts the song after the current one.
     */
    public void play(MusicSet set, List<Music> list, Music start, int flag) {
        // An empty list is ignored before anything is scheduled.
        if (!list.isEmpty()) {
            List<Music> copy = new ArrayList<>(list);
            runOnMain(() -> playList(set, copy, start, flag));
        }
    }

    public void playMusic(MusicSet set, List<Music> list, Music start, int flag) {
        play(set, list, start, flag);
    }

    /** Plays the list from the song; a null list plays the whole library. */
    public void playMusic(List<Music> list, Music start, int flag) {
        if (list != null) {
            play(null, list, start, flag);
        } else {
            // The library is read on the AsyncRunner thread, then this method is entered again
            // with that list.
            AsyncRunner.execute(() -> play(null,
                    MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS), start, flag));
        }
    }

    /** Turns shuffle on and plays the songs from a random one; a null list plays the set. */
    public void shufflePlay(MusicSet set, List<Music> list) {
        if (list == null) {
            AsyncRunner.execute(() -> shufflePlay(set, MusicLibrary.getInstance().getMusicList(set)));
            return;
        }
        List<Music> copy = new ArrayList<>(list);
        runOnMain(() -> {
            if (copy.isEmpty()) {
                return;
            }
            PlayQueue<Music> mode = getPlayMode();
            // Shuffle is forced on while the loop mode is kept, and setPlayMode saves it.
            if (!mode.isShuffle()) {
                mode = PlayModes.create(mode.getLoopMode(), PlayQueue.RANDOM_ON);
                setPlayMode(mode);
            }
            setQueue(copy, set);
            // Passing -1 as the current index lets the mode choose the starting song.
            load(mode.next(copy.size(), -1, false), true, 0);
        });
    }

    public void playShuffle(MusicSet set, List<Music> list) {
        shufflePlay(set, list);
    }

    /** Puts the song right after the current one (moving it there if queued already). */
    public void playNext(Music music) {
        addSongs(Collections.singletonList(music), true);
    }

    public void playNext(List<Music> musics) {
        addSongs(musics, true);
    }

    public void addToQueue(Music music) {
        addSongs(Collections.singletonList(music), false);
    }

    public void enqueue(List<Music> musics) {
        addSongs(musics, false);
    }

    /** Removes the song; when it is the current one the next song takes over. */
    public void removeFromQueue(Music music) {
        // Every queued entry equal to the song goes, not just the first.
        runOnMain(() -> removeWhere(music::equals));
    }

    public void removeMusic(Music music) {
        removeFromQueue(music);
    }

    public void clearQueue() {
        runOnMain(() -> {
            synchronized (lock) {
                queue.clear();
            }
            // The emptied queue is saved and the screens told before the engine stops.
            markQueueEdited();
            stopAndClear();
        });
    }

    /** Moves the queued song at {@code from} to {@code to}; the current song stays current. */
    public void moveItem(int from, int to) {
        runOnMain(() -> {
            synchronized (lock) {
                // Bad bounds and from == to end the call without saving or notifying.
                if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size() || from == to) {
                    return;
                }
                queue.add(to, queue.remove(from));
                // Example: queue A B C D with C current at 2; moving 0 to 3 gives B C D A, and
                // since 0 < 2 <= 3 the index drops to 1, still C.
                if (index == from) {
                    index = to;
                } else if (from < index && to >= index) {
                    index--;
                } else if (from > index && to <= index) {
                    index++;
                }
            }
            // The dragging screen keeps its own copy and saves the order when the drag ends.
            if (leaveSetMode()) {
                dispatch(ActivityCallback::onQueueChanged);
            }
            // The song after the current one may have changed, so the gapless next player is
            // rebuilt if needed.
            prepareNext();
        });
    }

    /** Adds the song to the favourites or takes it out; true when it is now a favourite. */
    public boolean toggleFavorite(Music music) {
        // Songs with id 0 or below are not in the library and cannot become favourites; false is
        // returned without changes.
        if (music.getId() <= 0) {
            return false;
        }
        boolean favorite = !music.isFavorite();
        // The passed object and every equal queued copy change at once. The library write and the
        // screen reload follow on the AsyncRunner thread, and the new state is returned before
        // that.
        music.setFavorite(favorite);
        synchronized (lock) {
            for (Music queued : queue) {
                if (queued.equals(music)) {
                    queued.setFavorite(favorite);
                }
            }
        }
        // Screens redraw the current song only when it is the toggled one.
        if (getCurrentMusic().equals(music)) {
            notifyMusicChanged();
        }
        AsyncRunner.execute(() -> {
            MusicLibrary.getInstance().setFavorite(music, favorite);
            notifyLibraryChanged();
        });
        return favorite;
    }

    /** Merges the source into every queued copy of it, then runs {@code done} if given. */
    public void updateMusic(Music source, MusicMerger merge, Runnable done) {
        runOnMain(() -> {
            synchronized (lock) {
                for (Music queued : queue) {
                    // The source object itself is skipped; other equal entries are merged under
                    // the lock on the main thread.
                    if (queued != source && queued.equals(source)) {
                        merge.merge(queued, source);
                    }
                }
            }
            // done runs after the merge, on the main thread.
            if (done != null) {
                done.run();
            }
        });
    }

    public interface MusicMerger {
        void merge(Music target, Music source);
    }

    // Sound settings

    /** Sets the speed (1.0 = normal); {@code notify} posts a TempoEvent. */
    public void setSpeed(float speed, boolean notify) {
        // The new speed is saved first; a playing song gets it now, a paused one when it next
        // starts.
        prefs().setPlaySpeed(speed);
        onTempoChanged(notify, true, false);
    }

    /** Sets the pitch (1.0 = normal); {@code notify} posts a TempoEvent. */
    public void setPitch(float pitch, boolean notify) {
        prefs().setPlayPitch(pitch);
        onTempoChanged(notify, false, true);
    }

    /** Sets each channel's volume (0..1), with {@code fade} over a short time. */
    public void setVolume(float left, float right, boolean fade) {
        runOnMain(() -> {
            // A fade starts from the levels in effect now, so a new call mid-fade continues from
            // where the last one got to. Example: left going from 1 to 0.5 with fade; after 150 of
            // 300 ms the balance is 0.5 and left is 0.75.
            fromLeftVolume = leftVolume;
            fromRightVolume = rightVolume;
            toLeftVolume = left;
            toRightVolume = right;
            // Without fade the balance jumps to 1 and set applies the new volumes at once.
            balanceRamp.set(fade ? 0f : 1f);
            if (fade) {
                balanceRamp.to(1f, BALANCE_FADE_DURATION, null);
            }
        });
    }

    public void setVolumeFadeEnabled(boolean enabled) {
        prefs().putBoolean("preference_volume_fade", enabled);
    }

    /** Turns gapless playback on or off; while off, songs crossfade over fade_duration ms. */
    public void setGaplessEnabled(boolean enabled) {
        prefs().putBoolean("gapless_playback", enabled);
        // prepareNext releases the next player when gapless is now off, or builds one when it is
        // on.
        runOnMain(this::prepareNext);
    }

    // Library changes

    public void addHiddenFolder(String path) {
        // The trailing separator keeps /music/a from matching songs under /music/ab.
        String folder = path.endsWith(File.separator) ? path : path + File.separator;
        runOnMain(() -> {
            // Hidden songs are removed like any other removal, so a hidden current song hands over
            // to the one after it.
            removeWhere(music -> music.getPath() != null && music.getPath().startsWith(folder));
            post(new LibraryChangedEvent());
        });
    }

    public void refreshMusicList() {
        AsyncRunner.execute(() -> {
            // Read on the AsyncRunner thread, applied on the main thread.
            List<Music> all = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
            runOnMain(() -> applyLibrary(all));
        });
    }

    public void refreshMusicSets() {
        // Touches no queue state; it only tells the screens.
        post(new PlaylistChangedEvent());
        dispatch(ActivityCallback::reloadData);
    }

    // Queue helpers (main thread)

    private void step(boolean forward) {
        int target;
        synchronized (lock) {
            // An empty queue does nothing; a target outside the queue, such as a negative one from
            // the mode, is ignored by load.
            if (queue.isEmpty()) {
                return;
            }
            target = forward ? playMode.next(queue.size(), index, false)
                    : playMode.previous(queue.size(), index, false);
        }
        load(target, true, 0);
    }

    private void playList(MusicSet set, List<Music> list, Music start, int flag) {
        // A null start, or one not in the list, starts at the first song, since indexOf's -1 is
        // clamped to 0.
        int startIndex = Math.max(0, start != null ? list.indexOf(start) : 0);
        Music startMusic = list.get(startIndex);
        // With click-adds-to-queue on, playNext runs at once here because this is already the main
        // thread, so the following lookup finds the song just inserted after the current one.
        if ((flag == 1 || flag == 2) && prefs().isClickAddQueue() && getPlayListSize() > 0) {
            if (!getPlayList(false).contains(startMusic)) {
                playNext(startMusic);
            }
            int target = getPlayList(false).indexOf(startMusic);
            // Tapping the song that is already current only resumes it.
            if (target == getCurrentIndex()) {
                resume();
            } else {
                load(target, true, 0);
            }
            return;
        }
        boolean sameQueue;
        synchronized (lock) {
            // The same songs in the same order with the same song current; flag 5 restarts the set
            // anyway.
            sameQueue = queue.equals(list) && index == startIndex;
        }
        if (sameQueue && flag != 5) {
            resume();
        } else {
            // Otherwise the list becomes the queue, with the set recorded as its source.
            setQueue(list, set);
            load(startIndex, true, 0);
        }
    }

    /** Replaces the queue; a non-null set is recorded as the queue's source ("set mode"). */
    private void setQueue(List<Music> list, MusicSet set) {
        boolean wasActive;
        synchronized (lock) {
            // Marks the queue as touched so a restore finishing later leaves it alone; index stays
            // -1 until the caller's load.
            queueTouched = true;
            queue.clear();
            queue.addAll(list);
            index = -1;
            wasActive = setActive;
            setMusics = new ArrayList<>(list);
            setActive = set != null;
        }
        saveQueue();
        notifyQueueChanged(wasActive);
    }

    /** Puts the songs after the current one (moving them there), or appends the new ones. */
    private void addSongs(List<Music> musics, boolean next) {
        // Empty input does nothing.
        if (musics.isEmpty()) {
            return;
        }
        List<Music> copy = new ArrayList<>(musics);
        runOnMain(() -> {
            boolean wasEmpty;
            synchronized (lock) {
                wasEmpty = queue.isEmpty();
                if (next) {
                    Music current = index >= 0 ? queue.get(index) : null;
                    // The current song is never moved. It is dropped from the input, the other
                    // input songs are taken out of the queue, and index is looked up again because
                    // removals before it shift it.
                    copy.removeAll(Collections.singleton(current));
                    for (Music music : copy) {
                        queue.remove(music);
                    }
                    index = current != null ? queue.indexOf(current) : -1;
                }
                int insertAt = next ? index + 1 : queue.size();
                for (Music music : copy) {
                    // Duplicates are skipped: for play next only among the songs inserted in this
                    // call, when appending anywhere in the queue. Example: queue A B C with B
                    // current and playNext of C, A gives B C A; enqueue of B, D on A B gives A B
                    // D.
                    if (!queue.subList(next ? index + 1 : 0, insertAt).contains(music)) {
                        queue.add(insertAt++, music);
                    }
                }
            }
            markQueueEdited();
            // A queue that was empty gets its first song loaded without playing.
            if (wasEmpty && getPlayListSize() > 0) {
                load(0, false, 0);
            } else {
                prepareNext();
            }
        });
    }

    /**
     * Any manual edit ends set mode. The old value is returned so callers notify the screens only
     * when it flips.
     */
    private boolean leaveSetMode() {
        synchronized (lock) {
            boolean wasActive = setActive;
            queueTouched = true;
            setActive = false;
            return wasActive;
        }
    }

    private void markQueueEdited() {
        boolean wasActive = leaveSetMode();
        saveQueue();
        notifyQueueChanged(wasActive);
    }

    /** Removes the matching songs; a removed current song is replaced by the one after it. */
    private void removeWhere(ListUtil.Predicate<Music> filter) {
        boolean currentRemoved = false;
        boolean changed = false;
        int target;
        synchronized (lock) {
            // Walks backwards so removing an entry does not shift the ones still to visit.
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (filter.test(queue.get(i))) {
                    queue.remove(i);
                    changed = true;
                    // A removed current song leaves index where it was, which now points at the
                    // song that followed; removals before it shift it down.
                    if (i == index) {
                        currentRemoved = true;
                    } else if (i < index) {
                        index--;
                    }
                }
            }
            // Example: queue A B C with C current; removing C leaves index 2 past the end, so it
            // wraps to A at 0.
            if (currentRemoved && index >= queue.size()) {
                index = 0;
            }
            target = index;
        }
        // No match means nothing is saved and nothing is sent.
        if (!changed) {
            return;
        }
        markQueueEdited();
        if (getPlayListSize() == 0) {
            stopAndClear();
        } else if (currentRemoved) {
            // The replacement plays only if playback was running.
            load(target, playing, 0);
        } else {
            prepareNext();
        }
    }

    /** Takes the library's fresh song data into the queue and drops songs it no longer has. */
    private void applyLibrary(List<Music> library) {
        // Keyed by id, so a song whose id the library no longer has counts as gone.
        Map<Integer, Music> fresh = new HashMap<>();
        for (Music music : library) {
            fresh.put(music.getId(), music);
        }
        synchronized (lock) {
            for (Music queued : queue) {
                Music latest = fresh.get(queued.getId());
                if (latest != null && latest != queued) {
                    // copyFrom updates the queued object in place, so anything holding that object
                    // sees the new data.
                    queued.copyFrom(latest);
                }
            }
        }
        // Songs missing from the library are then removed, with the usual hand-over of the current
        // song.
        removeWhere(music -> !fresh.containsKey(music.getId()));
        notifyMusicChanged();
        notifyLibraryChanged();
    }

    private void saveQueue() {
        List<Music> copy = getPlayList(false);
        // The snapshot is taken on the calling thread, so the saved queue is the one at this
        // moment even if edits follow.
        AsyncRunner.execute(() -> MusicLibrary.getInstance().updateMusics(copy, MusicSet.PLAY_QUEUE));
    }

    private void saveProgress() {
        lastSaveTime = SystemClock.uptimeMillis();
        // Stores the current song's id with the position; the empty song's id is stored when the
        // queue is empty.
        prefs().setMusicProgress(getCurrentMusic().getId(), position);
    }

    /** Loads the saved queue and position in the background; a queue set meanwhile wins. */
    private void restore() {
        AsyncRunner.execute(() -> {
            // Read on the AsyncRunner thread; the queue is filled on the main thread only if
            // nothing has set it meanwhile.
            List<Music> saved = MusicLibrary.getInstance().getMusicList(MusicSet.PLAY_QUEUE);
            int[] progress = prefs().getMusicProgress();
            runOnMain(() -> {
                int target;
                synchronized (lock) {
                    if (queueTouched || saved.isEmpty()) {
                        return;
                    }
                    queueTouched = true;
                    queue.addAll(saved);
                    // A saved song that is no longer queued gives -1, and playback then starts
                    // from the first song at 0 ms, paused.
                    target = queue.indexOf(new Music(progress[0]));
                }
                notifyQueueChanged(false);
                load(Math.max(0, target), false, target >= 0 ? progress[1] : 0);
            });
        });
    }

    // Engine (main thread)

    private void load(int newIndex, boolean play, int seekTo) {
        load(newIndex, play, seekTo, false);
    }

    /** Makes the song at the index current and prepares it; a crossfade keeps the old one. */
    private void load(int newIndex, boolean play, int seekTo, boolean crossfade) {
        Music music;
        synchronized (lock) {
            // Out-of-range indexes return before any engine state changes.
            if (newIndex < 0 || newIndex >= queue.size()) {
                return;
            }
            index = newIndex;
            music = queue.get(newIndex);
        }
        // A crossfade load keeps fadingPlayer alive; any other load releases it.
        if (!crossfade) {
            endCrossfade();
        }
        // The tick chain stops until the new song starts.
        stopProgressTask();
        MediaPlayer ready = null;
        // Compared by identity, so only the exact Music object prepared ahead reuses its player.
        if (nextPrepared && nextMusic == music) {
            // The gapless player already holds this song.
            ready = nextPlayer;
            nextPlayer = null;
        }
        // When the next player was taken, releaseNext has nothing to free; otherwise the unused
        // next player is released before the old current one.
        releaseNext();
        release(player);
        player = ready;
        prepared = ready != null;
        // playing and position are set before preparation ends; onPlayerReady later seeks to
        // position and starts if playing.
        playing = play;
        position = Math.max(0, seekTo);
        historyPending = true;
        notifyPlayback();
        // The new song is saved as current before it is ready, with its start position.
        saveProgress();
        if (player != null) {
            // A reused next player is already prepared, so it goes straight to onPlayerReady.
            onPlayerReady();
            return;
        }
        player = createPlayer(music);
        // Applied after createPlayer because that call may set audioSessionId, which the effects
        // need.
        if (!effectsApplied) {
            effectsApplied = true;
            ConfigManager.getInstance().getEqualizerHost().apply();
        }
        if (player == null) {
            // A failed create is handled in a posted task, after load has returned, and only if no
            // other song or player took over in between.
            handler.post(() -> {
                if (player == null && getCurrentMusic() == music) {
                    onLoadFailed();
                }
            });
        }
    }

    private MediaPlayer createPlayer(Music music) {
        MediaPlayer mp = new MediaPlayer();
        // Joining the shared session keeps the attached effects on every new player; with no
        // session yet (0), this player's own id becomes the shared one.
        if (audioSessionId > 0) {
            mp.setAudioSessionId(audioSessionId);
        } else {
            audioSessionId = mp.getAudioSessionId();
        }
        mp.setOnPreparedListener(this::onPlayerPrepared);
        mp.setOnCompletionListener(this::onPlayerCompleted);
        mp.setOnErrorListener((failed, what, extra) -> {
            Log.e(TAG, "playback error " + what + "/" + extra);
            onPlayerError(failed);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mp.setDataSource(music.getPath());
            mp.prepareAsync();
            return mp;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + music.getPath(), e);
            mp.release();
            return null;
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        // Callbacks from any other player are ignored.
        if (mp == player) {
            prepared = true;
            onPlayerReady();
        } else if (mp == nextPlayer) {
            nextPrepared = true;
            // The next player is chained only when gapless is still on and the current player is
            // ready.
            if (isGapless() && player != null && prepared) {
                player.setNextMediaPlayer(nextPlayer);
            }
        }
    }

    private void onPlayerReady() {
        errorCount = 0;
        Music music = getCurrentMusic();
        int duration = player.getDuration();
        // The player's duration overrides the stored one, and listeners hear of the change.
        if (duration > 0 && music.getDuration() != duration) {
            music.setDuration(duration);
            post(new MusicChangedEvent(music));
        }
        if (position > 0) {
            // The start position is clamped to the duration: a saved 250000 ms on a 200000 ms song
            // seeks to 200000.
            player.seekTo(Math.min(position, Math.max(0, duration)));
        }
        applyVolume();
        if (playing) {
            startPlayer();
        }
        // Each song that gets ready prepares its follower.
        prepareNext();
    }

    /**
     * Audio focus is requested on every start. With volume fade on, a silent player starts from 0,
     * while one still sounding (resumed during a pause fade-out) ramps up from its current level.
     */
    private void startPlayer() {
        ((AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE))
                .requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        applyTempo();
        if (prefs().isVolumeFade()) {
            if (!player.isPlaying()) {
                fadeRamp.set(0f);
            }
            fadeRamp.to(1f, PAUSE_FADE_DURATION, null);
        } else {
            fadeRamp.set(1f);
        }
        if (!player.isPlaying()) {
            player.start();
        }
        // Only the first start after a load, or after a repeat, is written to play history.
        if (historyPending) {
            historyPending = false;
            Music music = getCurrentMusic();
            // The song is captured on the main thread; the write runs on the AsyncRunner thread.
            AsyncRunner.execute(() -> MusicLibrary.getInstance().addPlayHistory(music));
        }
        startProgressTask();
    }

    private void resume() {
        if (getPlayListSize() == 0) {
            return;
        }
        // With no player (after a failure or a stop), the current song, or the first when index is
        // -1, is loaded again at the kept position.
        if (player == null) {
            load(Math.max(0, getCurrentIndex()), true, position);
            return;
        }
        playing = true;
        notifyPlayState();
        // If the player is not prepared yet, onPlayerReady starts it, since playing is now true.
        if (prepared) {
            startPlayer();
        }
    }

    private void pause() {
        // State and screens change at once, even though the sound may still fade out.
        playing = false;
        notifyPlayState();
        endCrossfade();
        stopProgressTask();
        if (player == null || !prepared) {
            return;
        }
        // The position is read from the player and saved before any fade, so it is where the user
        // paused.
        position = player.getCurrentPosition();
        saveProgress();
        if (prefs().isVolumeFade() && player.isPlaying()) {
            MediaPlayer fading = player;
            // The pause happens only if, when the fade ends, playback is still off and the same
            // player is current; a resume or a new song in between cancels it.
            fadeRamp.to(0f, PAUSE_FADE_DURATION, () -> {
                if (!playing && player == fading && fading.isPlaying()) {
                    fading.pause();
                }
            });
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    private void seek(int ms, boolean play) {
        // Before the player is ready the stored duration is used, and a duration of 0 or less only
        // clamps at 0. The position is kept, and onPlayerReady seeks there.
        int duration = player != null && prepared ? player.getDuration() : getCurrentMusic().getDuration();
        position = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        if (player != null && prepared) {
            player.seekTo(position);
        }
        // Screens get the clamped position even when nothing is playing.
        notifyPosition();
        if (play && !playing) {
            resume();
        }
    }

    private void stopAndClear() {
        endCrossfade();
        stopProgressTask();
        releaseNext();
        release(player);
        player = null;
        prepared = false;
        playing = false;
        position = 0;
        synchronized (lock) {
            index = -1;
        }
        // Clears the saved progress together with the engine, so no position outlives the stopped
        // queue.
        prefs().setMusicProgress(-1, 0);
        notifyPlayback();
    }

    private void onPlayerCompleted(MediaPlayer mp) {
        // The crossfading old player reaching its end just ends the crossfade; callbacks from any
        // other stale player are ignored.
        if (mp == fadingPlayer) {
            endCrossfade();
            return;
        }
        if (mp != player) {
            return;
        }
        int target;
        int current;
        synchronized (lock) {
            current = index;
            target = queue.isEmpty() ? -1 : playMode.next(queue.size(), index, true);
        }
        // When there is no next song, playback stops and rewinds to 0 with the song kept current.
        if (target < 0) {
            playing = false;
            stopProgressTask();
            notifyPlayState();
            seek(0, false);
            saveProgress();
        } else if (target == current) {
            historyPending = true;
            seek(0, false);
            startPlayer();
        } else {
            load(target, true, 0);
        }
    }

    private void onPlayerError(MediaPlayer mp) {
        if (mp == fadingPlayer) {
            endCrossfade();
        } else if (mp == nextPlayer) {
            // A failing next player is just dropped, and the current song plays on.
            releaseNext();
        } else if (mp == player) {
            onLoadFailed();
        }
    }

    private void onLoadFailed() {
        release(player);
        player = null;
        prepared = false;
        int size = getPlayListSize();
        // Stops after as many failures in a row as the queue has songs. Example: with 3 songs all
        // failing, the first two failures move on and the third stops playback.
        if (size == 0 || ++errorCount >= size) {
            errorCount = 0;
            playing = false;
            stopProgressTask();
            notifyPlayState();
            return;
        }
        int target;
        synchronized (lock) {
            target = playMode.next(queue.size(), index, false);
        }
        // playing is kept, so a paused load that fails moves on paused.
        load(target, playing, 0);
    }

    /** Gapless: prepares the song that follows the current one, unless it is the same song. */
    private void prepareNext() {
        Music music = null;
        // Works only with gapless on and a ready current player. When the mode would play the same
        // index again there is no next player, and completion rewinds instead.
        if (isGapless() && player != null && prepared) {
            synchronized (lock) {
                if (!queue.isEmpty() && index >= 0) {
                    int target = playMode.next(queue.size(), index, true);
                    music = target >= 0 && target != index ? queue.get(target) : null;
                }
            }
        }
        // An existing next player is kept as long as it was made for the same Music object.
        if (music == null || music != nextMusic) {
            releaseNext();
        }
        if (music != null && nextPlayer == null) {
            nextPlayer = createPlayer(music);
            // Left null when creation failed, so a later call tries again.
            nextMusic = nextPlayer != null ? music : null;
        }
    }

    private void releaseNext() {
        // Unchained from the current player before release, so the current one never hands over to
        // a released player.
        if (nextPlayer != null && player != null && prepared) {
            player.setNextMediaPlayer(null);
        }
        release(nextPlayer);
        nextPlayer = null;
        nextMusic = null;
        nextPrepared = false;
    }

    private static void release(MediaPlayer mp) {
        if (mp != null) {
            mp.release();
        }
    }

    /** Not gapless, fade_duration above 0: that close to the end, the next song fades in. */
    private void checkCrossfade() {
        // Called from each progress tick. Example with fade_duration 3000: songs must be longer
        // than 6000 ms, and at 237500 of 240000 ms the 2500 ms left become the fade length.
        if (isGapless() || fadingPlayer != null) {
            return;
        }
        int fade = prefs().getInt("fade_duration", 3000);
        int duration = player.getDuration();
        int remaining = duration - player.getCurrentPosition();
        if (fade <= 0 || duration <= fade * 2 || remaining > fade) {
            return;
        }
        int target;
        synchronized (lock) {
            target = playMode.next(queue.size(), index, true);
        }
        if (target < 0 || target == getCurrentIndex()) {
            return;
        }
        // The old player moves to fadingPlayer and player is cleared first, so load does not
        // release it. crossRamp starts at 0, so the new song begins silent and the old one at full
        // level.
        fadingPlayer = player;
        player = null;
        crossRamp.set(0f);
        // The fade lasts exactly the remaining time, and its end releases the old player.
        crossRamp.to(1f, remaining, this::endCrossfade);
        load(target, true, 0, true);
    }

    private void endCrossfade() {
        release(fadingPlayer);
        fadingPlayer = null;
        // Back to full level for the current player.
        crossRamp.set(1f);
    }

    private void applyVolume() {
        // Example: with the left target 0.8 reached, fadeRamp 0.5 and crossRamp 1 give the current
        // player 0.4 on the left. The fading player gets 1 minus crossRamp and ignores fadeRamp.
        float balance = balanceRamp.value;
        leftVolume = fromLeftVolume + (toLeftVolume - fromLeftVolume) * balance;
        rightVolume = fromRightVolume + (toRightVolume - fromRightVolume) * balance;
        float level = fadeRamp.value * crossRamp.value;
        if (player != null) {
            player.setVolume(leftVolume * level, rightVolume * level);
        }
        if (fadingPlayer != null) {
            float out = 1f - crossRamp.value;
            fadingPlayer.setVolume(leftVolume * out, rightVolume * out);
        }
    }

    /** Speed and pitch go to a playing player only: setting them would start a paused one. */
    private void applyTempo() {
        // PlaybackParams exists only from Android M, so older versions keep normal speed and
        // pitch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || player == null || !prepared) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(prefs().getPlaySpeed())
                    .setPitch(prefs().getPlayPitch()));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "tempo not supported", e);
        }
    }

    private void onTempoChanged(boolean notify, boolean speedChanged, boolean pitchChanged) {
        runOnMain(() -> {
            // A song that is not sounding now gets the saved values in startPlayer.
            if (playing && player != null && prepared && player.isPlaying()) {
                applyTempo();
            }
        });
        if (notify) {
            // The event is posted right away, whatever the player's state.
            post(TempoManager.createEvent(speedChanged, pitchChanged));
        }
    }

    private void startProgressTask() {
        // Removing first keeps a single tick chain even when called repeatedly.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    private void stopProgressTask() {
        handler.removeCallbacks(progressTask);
    }

    private void onProgressTick() {
        // Returning without rescheduling ends the chain; startPlayer starts a new one.
        if (player == null || !prepared || !playing) {
            return;
        }
        position = player.getCurrentPosition();
        notifyPosition();
        if (SystemClock.uptimeMillis() - lastSaveTime >= SAVE_INTERVAL) {
            saveProgress();
        }
        checkCrossfade();
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    /** A level moving to a target over a time; each step re-applies the volumes. */
    private final class Ramp implements Runnable {
        /**
         * Read by applyVolume; 1 means full level.
         */
        float value = 1f;
        private float from;
        private float target;
        private long startTime;
        private int duration;
        private Runnable end;

        /**
         * Cancels any running ramp and drops its end action, which then never runs.
         */
        void set(float level) {
            handler.removeCallbacks(this);
            end = null;
            value = level;
            applyVolume();
        }

        void to(float level, int time, Runnable onEnd) {
            handler.removeCallbacks(this);
            from = value;
            target = level;
            // At least 1 ms, so a zero time cannot divide by zero and completes on the first step.
            duration = Math.max(1, time);
            startTime = SystemClock.uptimeMillis();
            end = onEnd;
            // The first step runs now; the end action of a replaced ramp is dropped without
            // running.
            run();
        }

        @Override
        public void run() {
            // Example: going from 1 to 0 over 400 ms, at 100 ms in t is 0.25 and value is 0.75.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
            value = from + (target - from) * t;
            applyVolume();
            if (t < 1f) {
                handler.postDelayed(this, RAMP_STEP);
            } else if (end != null) {
                Runnable onEnd = end;
                // Cleared before running, so the action runs once and may itself start another
                // ramp.
                end = null;
                onEnd.run();
            }
        }
    }

    // Notifying

    private interface Notice {
        void send(ActivityCallback callback);
    }

    private void dispatch(Notice notice) {
        // The loop runs on the main thread, so every screen method below is called there.
        runOnMain(() -> {
            for (ActivityCallback callback : callbacks) {
                notice.send(callback);
            }
        });
    }

    private void notifyPlayback() {
        notifyMusicChanged();
        notifyPlayState();
        notifyPosition();
    }

    private void notifyMusicChanged() {
        // The song here, and the values captured in the methods below, are read when notifying,
        // not when the posted delivery runs.
        Music music = getCurrentMusic();
        dispatch(callback -> callback.onMusicChanged(music));
    }

    private void notifyPlayState() {
        boolean state = playing;
        dispatch(callback -> callback.setPlaying(state));
    }

    private void notifyPosition() {
        int ms = position;
        dispatch(callback -> callback.updateProgress(ms));
    }

    private void notifyLibraryChanged() {
        dispatch(callback -> {
            callback.reloadData();
            callback.refreshMusicList();
        });
    }

    private void notifyQueueChanged(boolean wasActive) {
        boolean switched;
        synchronized (lock) {
            // onQueueChanged goes out only when set mode flipped; refreshMusicList and
            // PlayListChangedEvent are always sent.
            switched = wasActive != setActive;
        }
        dispatch(callback -> {
            callback.refreshMusicList();
            if (switched) {
                callback.onQueueChanged();
            }
        });
        post(new PlayListChangedEvent());
    }

    private static MusicPreferences prefs() {
        return MusicPreferences.getInstance();
    }

    private static boolean isGapless() {
        // Gapless is on unless the preference says otherwise.
        return prefs().getBoolean("gapless_playback", true);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread and is posted otherwise, so the same call may happen
        // before or after the caller's next line, depending on the thread.
        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /** The music set the queue was started from; active while the queue plays it as given. */
    public static final class PlayingSet {
        /**
         * Shares the player's setMusics, which is only ever replaced and never edited, so a
         * handed-out PlayingSet keeps the list it was made with.
         */
        private final List<Music> musics;
        private final boolean active;

        PlayingSet(List<Music> musics, boolean active) {
            this.musics = musics;
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }

        public List<Music> getMusics() {
            return new ArrayList<>(musics);
        }
    }
}
