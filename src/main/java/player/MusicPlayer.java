package player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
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
 * The app's one music player. It keeps the play queue, plays it with
 * {@link android.media.MediaPlayer} and tells every registered screen what changed: the song, the
 * play state, the position (ticking while a song plays), the play mode and the queue. Screens
 * receive these calls, and the events posted through {@link #post(Object)}, on the main thread.
 * <p>
 * Any method may be called from any thread. The queue is guarded by one lock; changes asked for
 * off the main thread are posted to it, where the media players live.
 * <p>
 * The queue is saved in the library as set -9, and the song and position in MusicPreferences;
 * both are restored when the player is first created. Every song that starts is recorded in the
 * library's play history.
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";

    /** Set id under which the library keeps the play queue. */
    private static final int QUEUE_SET_ID = -9;
    private static final int PROGRESS_INTERVAL = 500;
    private static final int SAVE_INTERVAL = 5000;
    /** Length of the fade on play and pause while volume fade is on. */
    private static final int PAUSE_FADE_DURATION = 400;
    /** Length of a balance change made with {@code fade} set. */
    private static final int BALANCE_FADE_DURATION = 300;
    private static final int RAMP_STEP = 50;
    /** Previous restarts the song instead once it has played this long (with "replay song" on). */
    private static final int REPLAY_THRESHOLD = 3000;

    private static volatile MusicPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final List<ActivityCallback> callbacks = new CopyOnWriteArrayList<>();

    // Queue state, guarded by lock.
    private final List<Music> queue = new ArrayList<>();
    private int index = -1;
    private PlayQueue<Music> playMode;
    private MusicSet playingSet;
    private List<Music> playingSetMusics = Collections.emptyList();
    private boolean setActive;
    /** Set by the first change to the queue, so a late restore does not overwrite it. */
    private boolean queueTouched;

    private volatile boolean playing;
    private volatile int position;
    private volatile boolean volumeFade;
    private volatile boolean gapless;
    private volatile float speed;
    private volatile float pitch;

    /** The audio session shared by every media player; 0 until one is known. */
    private volatile int audioSessionId;

    // Engine state, main thread only.
    private MediaPlayer player;
    private Music playerMusic;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private boolean historyPending;
    /** Gapless: the next song, prepared ahead and handed to {@link MediaPlayer#setNextMediaPlayer}. */
    private MediaPlayer nextPlayer;
    private Music nextMusic;
    private int nextIndex = -1;
    private boolean nextPrepared;
    /** Crossfade: the previous song fading out while the current one fades in. */
    private MediaPlayer fadingPlayer;
    private int crossfadeDuration;
    private int errorCount;
    private long lastSaveTime;
    private boolean effectsApplied;

    private final AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private boolean hasFocus;
    /** Paused by a short focus loss: play again when the focus comes back. */
    private boolean resumeOnFocusGain;
    /** Volume while another app speaks over us (focus loss that allows ducking). */
    private float duckLevel = 1f;

    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(final int change) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onFocusChange(change);
                        }
                    });
                }
            };

    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float fromLeftVolume = 1f;
    private float fromRightVolume = 1f;
    private float toLeftVolume = 1f;
    private float toRightVolume = 1f;
    /** Play/pause fade level. */
    private final Ramp fadeRamp = new Ramp();
    /** Crossfade level: the current song plays at this level, the fading one at 1 minus it. */
    private final Ramp crossRamp = new Ramp();
    /** Progress of a balance change from the from- to the to-volumes. */
    private final Ramp balanceRamp = new Ramp();

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            onProgressTick();
        }
    };

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer();
                    instance.restore();
                }
            }
        }
        return instance;
    }

    private MusicPlayer() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        playMode = PlayModes.create(preferences.getLoopMode(), preferences.getRandomMode());
        volumeFade = preferences.isVolumeFade();
        gapless = preferences.getBoolean("gapless_playback", true);
        speed = preferences.getPlaySpeed();
        pitch = preferences.getPlayPitch();
        audioManager = (AudioManager) AppContext.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // One session for every media player, so effects attached to it apply to each song.
        int session = audioManager != null ? audioManager.generateAudioSessionId() : AudioManager.ERROR;
        audioSessionId = session > 0 ? session : 0;
    }

    // ---------------------------------------------------------------------------------------
    // Screens and events

    /** Registers a screen for the player's calls. BaseActivity adds itself in onCreate. */
    public void addCallback(ActivityCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ActivityCallback callback) {
        callbacks.remove(callback);
    }

    /** The registered screens, as a new list. */
    public List<ActivityCallback> getActivityCallbacks() {
        return new ArrayList<>(callbacks);
    }

    /** Same as {@link #getActivityCallbacks()}. */
    public List<ActivityCallback> getCallbacks() {
        return getActivityCallbacks();
    }

    /** Same as {@link #getActivityCallbacks()}; the screens are also the theme listeners. */
    public List<ActivityCallback> getThemeListeners() {
        return getActivityCallbacks();
    }

    /** Delivers the event to every registered screen's onEvent, on the main thread. */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.onEvent(event);
            }
        });
    }

    /** Same as {@link #post(Object)}. */
    public void postEvent(Object event) {
        post(event);
    }

    /**
     * Called after the theme listeners have been told of a new theme. The player draws nothing of
     * its own (the app has no notification or widget), so there is nothing left to recolour.
     */
    public void notifyThemeChanged() {
    }

    // ---------------------------------------------------------------------------------------
    // State

    public boolean isPlaying() {
        return playing;
    }

    /** The current song, or {@link Music#getEmpty()} while the queue is empty. Never null. */
    public Music getCurrentMusic() {
        synchronized (lock) {
            if (index >= 0 && index < queue.size()) {
                return queue.get(index);
            }
        }
        return Music.getEmpty();
    }

    /** Same as {@link #getCurrentMusic()}. */
    public Music getPlayingMusic() {
        return getCurrentMusic();
    }

    /** Index of the current song in {@link #getPlayList(boolean)}, or -1 while the queue is empty. */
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

    /**
     * The queue in play-list order, as a new list that the caller may change freely. Both forms of
     * the flag return the same songs in the same order.
     */
    public List<Music> getPlayList(boolean snapshot) {
        synchronized (lock) {
            return new ArrayList<>(queue);
        }
    }

    /** The position in the current song, in ms. */
    public int getPosition() {
        if (isMainThread() && player != null && prepared) {
            position = player.getCurrentPosition();
        }
        return position;
    }

    /** Same as {@link #getPosition()}. */
    public int getProgress() {
        return getPosition();
    }

    /** The music set the queue was started from, and whether the queue still plays it as is. */
    public PlayingSet getMusicSet() {
        synchronized (lock) {
            return new PlayingSet(playingSet, playingSetMusics, setActive);
        }
    }

    public PlayQueue<Music> getPlayMode() {
        synchronized (lock) {
            return playMode;
        }
    }

    /** Switches the loop/shuffle mode, saves it and tells the screens. */
    public void setPlayMode(final PlayQueue<Music> mode) {
        if (mode == null) {
            return;
        }
        synchronized (lock) {
            playMode = mode;
        }
        MusicPreferences.getInstance().setLoopMode(mode.getLoopMode());
        MusicPreferences.getInstance().setRandomMode(mode.getRandomMode());
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.updateModeButtons();
            }
        });
        runOnMain(new Runnable() {
            @Override
            public void run() {
                prepareNext();
            }
        });
    }

    /**
     * The audio session every song plays in; the equalizer effects attach to it. It is 0 only
     * when the system could not make one and no song has been loaded yet.
     */
    public int getAudioSessionId() {
        return audioSessionId;
    }

    // ---------------------------------------------------------------------------------------
    // Playing

    public void playPause() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                resumeOnFocusGain = false;
                if (playing) {
                    pause();
                } else {
                    resume();
                }
            }
        });
    }

    /** Plays the next song of the play mode; at the end of the queue it wraps around. */
    public void next() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                int target;
                synchronized (lock) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    target = playMode.next(queue.size(), index, false);
                }
                if (target >= 0) {
                    load(target, true, 0);
                }
            }
        });
    }

    /**
     * Plays the previous song of the play mode. With "replay song" on, a song that has played for
     * more than 3 seconds is restarted instead.
     */
    public void previous() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (MusicPreferences.getInstance().isReplaySong() && getPosition() > REPLAY_THRESHOLD) {
                    seek(0, true);
                    return;
                }
                int target;
                synchronized (lock) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    target = playMode.previous(queue.size(), index, false);
                }
                if (target >= 0) {
                    load(target, true, 0);
                }
            }
        });
    }

    /**
     * Moves to the given position in the current song, kept within the song. With {@code play}
     * set, a paused song also starts.
     */
    public void seekTo(final int ms, final boolean play) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                seek(ms, play);
            }
        });
    }

    /** Moves by the given amount (negative = back), kept within the song. */
    public void seekBy(final int deltaMs, final boolean play) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                seek(getPosition() + deltaMs, play);
            }
        });
    }

    /**
     * With a list, the list becomes the queue and the song at index plays. A null list keeps the
     * queue and plays its song at index. An index outside the queue does nothing.
     */
    public void play(final List<Music> list, final int at) {
        final List<Music> copy = list == null ? null : new ArrayList<>(list);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (copy != null) {
                    if (at < 0 || at >= copy.size()) {
                        return;
                    }
                    setQueue(copy, null, false);
                } else if (at < 0 || at >= getPlayListSize()) {
                    return;
                }
                load(at, true, 0);
            }
        });
    }

    /**
     * Plays the songs of a music set from the given song. Flag 1 and 2 are a tap on a song (1 when
     * the player screen opens as well), flag 5 plays the set from its start. A tap on the song
     * that is already playing from the same list only resumes it. With "click adds to queue" on,
     * a tap keeps the queue and adds the song after the current one instead.
     */
    public void play(final MusicSet set, List<Music> list, final Music start, final int flag) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final List<Music> copy = new ArrayList<>(list);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                playList(set, copy, start, flag);
            }
        });
    }

    /** Same as {@link #play(MusicSet, List, Music, int)}. */
    public void playMusic(MusicSet set, List<Music> list, Music start, int flag) {
        play(set, list, start, flag);
    }

    /**
     * Plays the list from the given song. A null list queues every song of the library (loaded
     * off the main thread) and plays the song in it.
     */
    public void playMusic(List<Music> list, final Music start, final int flag) {
        if (list != null) {
            play(null, list, start, flag);
            return;
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<Music> all = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
                play(null, all, start, flag);
            }
        });
    }

    /**
     * Turns shuffle on and plays the songs from a random one. A null list plays the set's songs,
     * loaded off the main thread.
     */
    public void shufflePlay(final MusicSet set, List<Music> list) {
        if (list == null) {
            if (set == null) {
                return;
            }
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    List<Music> musics = MusicLibrary.getInstance().getMusicList(set);
                    if (musics != null && !musics.isEmpty()) {
                        shufflePlay(set, musics);
                    }
                }
            });
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        final List<Music> copy = new ArrayList<>(list);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                PlayQueue<Music> mode = getPlayMode();
                if (!mode.isShuffle()) {
                    mode = PlayModes.create(mode.getLoopMode(), PlayQueue.RANDOM_ON);
                    setPlayMode(mode);
                }
                setQueue(copy, set, true);
                // From no current song, shuffle picks a random start and a new order.
                load(mode.next(copy.size(), -1, false), true, 0);
            }
        });
    }

    /** Same as {@link #shufflePlay(MusicSet, List)}. */
    public void playShuffle(MusicSet set, List<Music> list) {
        shufflePlay(set, list);
    }

    /** Puts the song right after the current one (moving it there if it is queued already). */
    public void playNext(Music music) {
        if (music != null) {
            playNext(Collections.singletonList(music));
        }
    }

    /** Puts the songs, in order, right after the current one. */
    public void playNext(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        final List<Music> copy = new ArrayList<>(musics);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean wasEmpty;
                synchronized (lock) {
                    wasEmpty = queue.isEmpty();
                    Music current = index >= 0 ? queue.get(index) : null;
                    for (Music music : copy) {
                        if (!music.equals(current)) {
                            queue.remove(music);
                        }
                    }
                    index = current != null ? queue.indexOf(current) : -1;
                    int insertAt = index + 1;
                    for (Music music : copy) {
                        if (!music.equals(current) && !queue.subList(index + 1, insertAt).contains(music)) {
                            queue.add(insertAt++, music);
                        }
                    }
                }
                onQueueEdited(wasEmpty);
            }
        });
    }

    /** Appends the song unless it is queued already. */
    public void addToQueue(Music music) {
        if (music != null) {
            enqueue(Collections.singletonList(music));
        }
    }

    /** Appends the songs that are not queued yet. */
    public void enqueue(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        final List<Music> copy = new ArrayList<>(musics);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean wasEmpty;
                synchronized (lock) {
                    wasEmpty = queue.isEmpty();
                    for (Music music : copy) {
                        if (!queue.contains(music)) {
                            queue.add(music);
                        }
                    }
                }
                onQueueEdited(wasEmpty);
            }
        });
    }

    /** Removes every occurrence of the song; when it is the current one the next song takes over. */
    public void removeFromQueue(final Music music) {
        if (music == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                removeWhere(new Filter() {
                    @Override
                    public boolean matches(Music queued) {
                        return queued.equals(music);
                    }
                });
            }
        });
    }

    /** Same as {@link #removeFromQueue(Music)}; called after a song was hidden in the library. */
    public void removeMusic(Music music) {
        removeFromQueue(music);
    }

    /** Empties the queue: playback stops and the current song becomes {@link Music#getEmpty()}. */
    public void clearQueue() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    queue.clear();
                }
                markQueueEdited();
                stopAndClear();
            }
        });
    }

    /** Moves the queued song at {@code from} to {@code to}; the current song stays current. */
    public void moveItem(final int from, final int to) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size() || from == to) {
                        return;
                    }
                    Music current = index >= 0 ? queue.get(index) : null;
                    queue.add(to, queue.remove(from));
                    if (index == from) {
                        index = to;
                    } else if (from < index && to >= index) {
                        index--;
                    } else if (from > index && to <= index) {
                        index++;
                    }
                    if (current != null && queue.get(index) != current) {
                        index = queue.indexOf(current);
                    }
                }
                // The dragging screen keeps its own copy in step and saves the order when the drag
                // ends, so the screens are not told of each step; only set mode ends.
                boolean wasActive;
                synchronized (lock) {
                    queueTouched = true;
                    wasActive = setActive;
                    setActive = false;
                }
                if (wasActive) {
                    dispatch(new Notice() {
                        @Override
                        public void send(ActivityCallback callback) {
                            callback.onQueueChanged();
                        }
                    });
                }
                prepareNext();
            }
        });
    }

    /**
     * Adds the song to the favourites, or takes it out. Queued copies follow, and the screens are
     * told. Returns true when the song is now a favourite; false for null or a song with no id.
     */
    public boolean toggleFavorite(final Music music) {
        if (music == null || music.getId() <= 0) {
            return false;
        }
        final boolean favorite = !music.isFavorite();
        music.setFavorite(favorite);
        boolean isCurrent;
        synchronized (lock) {
            for (Music queued : queue) {
                if (queued.equals(music)) {
                    queued.setFavorite(favorite);
                }
            }
            isCurrent = index >= 0 && queue.get(index).equals(music);
        }
        if (isCurrent) {
            notifyMusicChanged();
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicLibrary.getInstance().setFavorite(music, favorite);
                notifyLibraryChanged();
            }
        });
        return favorite;
    }

    /**
     * Applies {@code merge(target, source)} to every queued song equal to the source (the screens
     * hold their own copies), then runs {@code done} on the main thread when given.
     */
    public void updateMusic(final Music source, final MusicMerger merge, final Runnable done) {
        if (source == null || merge == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    for (Music queued : queue) {
                        if (queued != source && queued.equals(source)) {
                            merge.merge(queued, source);
                        }
                    }
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /** Merges one song's changed fields into another: {@code merge(target, source)}. */
    public interface MusicMerger {
        void merge(Music target, Music source);
    }

    // ---------------------------------------------------------------------------------------
    // Sound settings

    /** Sets the playback speed (1.0 = normal) and saves it; {@code notify} posts a TempoEvent. */
    public void setSpeed(float speed, boolean notify) {
        this.speed = speed;
        MusicPreferences.getInstance().setPlaySpeed(speed);
        onTempoChanged(notify, true, false);
    }

    /** Sets the pitch (1.0 = normal) and saves it; {@code notify} posts a TempoEvent. */
    public void setPitch(float pitch, boolean notify) {
        this.pitch = pitch;
        MusicPreferences.getInstance().setPlayPitch(pitch);
        onTempoChanged(notify, false, true);
    }

    /**
     * Sets the volume of each channel (0..1). With {@code fade} the change is spread over a short
     * time; otherwise it is immediate.
     */
    public void setVolume(final float left, final float right, final boolean fade) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                fromLeftVolume = leftVolume;
                fromRightVolume = rightVolume;
                toLeftVolume = left;
                toRightVolume = right;
                if (fade) {
                    balanceRamp.set(0f);
                    balanceRamp.to(1f, BALANCE_FADE_DURATION, null);
                } else {
                    balanceRamp.set(1f);
                }
            }
        });
    }

    /** Turns the fade on play and pause on or off (key preference_volume_fade). */
    public void setVolumeFadeEnabled(boolean enabled) {
        volumeFade = enabled;
        MusicPreferences.getInstance().putBoolean("preference_volume_fade", enabled);
    }

    /**
     * Turns gapless playback on or off (key gapless_playback). While it is on the next song is
     * prepared ahead and follows without a gap; while it is off songs crossfade over
     * fade_duration ms.
     */
    public void setGaplessEnabled(boolean enabled) {
        gapless = enabled;
        MusicPreferences.getInstance().putBoolean("gapless_playback", enabled);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                prepareNext();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Library changes

    /** Drops the queued songs under the folder just hidden, then posts LibraryChangedEvent. */
    public void addHiddenFolder(String path) {
        if (path == null) {
            return;
        }
        final String folder = path.endsWith(File.separator) ? path : path + File.separator;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                removeWhere(new Filter() {
                    @Override
                    public boolean matches(Music queued) {
                        return queued.getPath() != null && queued.getPath().startsWith(folder);
                    }
                });
                post(new LibraryChangedEvent());
            }
        });
    }

    /**
     * Re-reads the library (after songs were restored, deleted or their favourite state changed):
     * queued songs take the library's fresh data, and songs no longer in it leave the queue. Then
     * the screens reload their lists.
     */
    public void refreshMusicList() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> all = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        applyLibrary(all);
                    }
                });
            }
        });
    }

    /** Tells the screens that the user's playlists changed (posts PlaylistChangedEvent). */
    public void refreshMusicSets() {
        post(new PlaylistChangedEvent());
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.reloadData();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Queue helpers (main thread)

    private void playList(MusicSet set, List<Music> list, Music start, int flag) {
        int startIndex = start != null ? list.indexOf(start) : 0;
        if (startIndex < 0) {
            startIndex = 0;
        }
        Music startMusic = list.get(startIndex);
        boolean tap = flag == 1 || flag == 2;
        if (tap && MusicPreferences.getInstance().isClickAddQueue() && getPlayListSize() > 0) {
            int target;
            synchronized (lock) {
                target = queue.indexOf(startMusic);
            }
            if (target < 0) {
                playNext(startMusic);
                synchronized (lock) {
                    target = queue.indexOf(startMusic);
                }
            }
            if (target == getCurrentIndex()) {
                resume();
            } else {
                load(target, true, 0);
            }
            return;
        }
        boolean sameQueue;
        synchronized (lock) {
            sameQueue = queue.equals(list) && index == startIndex;
        }
        if (sameQueue && flag != 5) {
            resume();
            return;
        }
        setQueue(list, set, true);
        load(startIndex, true, 0);
    }

    /** Replaces the queue; {@code fromSet} records the set it comes from ("set mode"). */
    private void setQueue(List<Music> list, MusicSet set, boolean fromSet) {
        boolean wasActive;
        synchronized (lock) {
            queueTouched = true;
            queue.clear();
            queue.addAll(list);
            index = -1;
            wasActive = setActive;
            playingSet = fromSet ? set : null;
            playingSetMusics = fromSet ? new ArrayList<>(list) : Collections.<Music>emptyList();
            setActive = fromSet && set != null;
        }
        saveQueue();
        notifyQueueChanged(wasActive);
    }

    /** After songs were inserted or appended: saves, notifies, and loads a first song if needed. */
    private void onQueueEdited(boolean wasEmpty) {
        markQueueEdited();
        if (wasEmpty && getPlayListSize() > 0) {
            load(0, false, 0);
        } else {
            prepareNext();
        }
    }

    /** The queue no longer plays a set as is: leave set mode, save and tell the screens. */
    private void markQueueEdited() {
        boolean wasActive;
        synchronized (lock) {
            queueTouched = true;
            wasActive = setActive;
            setActive = false;
        }
        saveQueue();
        notifyQueueChanged(wasActive);
    }

    private interface Filter {
        boolean matches(Music music);
    }

    /** Removes the matching songs. A removed current song is replaced by the one after it. */
    private void removeWhere(Filter filter) {
        boolean currentRemoved = false;
        boolean changed = false;
        boolean empty;
        int target;
        synchronized (lock) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (filter.matches(queue.get(i))) {
                    queue.remove(i);
                    changed = true;
                    if (i == index) {
                        currentRemoved = true;
                    } else if (i < index) {
                        index--;
                    }
                }
            }
            empty = queue.isEmpty();
            if (currentRemoved && index >= queue.size()) {
                index = 0;
            }
            target = index;
        }
        if (!changed) {
            return;
        }
        markQueueEdited();
        if (empty) {
            stopAndClear();
        } else if (currentRemoved) {
            load(target, playing, 0);
        } else {
            prepareNext();
        }
    }

    /** Takes the library's fresh song data into the queue and drops songs it no longer has. */
    private void applyLibrary(List<Music> library) {
        final Map<Integer, Music> fresh = new HashMap<>();
        if (library != null) {
            for (Music music : library) {
                fresh.put(music.getId(), music);
            }
        }
        synchronized (lock) {
            for (Music queued : queue) {
                Music latest = fresh.get(queued.getId());
                if (latest != null && latest != queued) {
                    queued.copyFrom(latest);
                }
            }
        }
        removeWhere(new Filter() {
            @Override
            public boolean matches(Music music) {
                return !fresh.containsKey(music.getId());
            }
        });
        notifyMusicChanged();
        notifyLibraryChanged();
    }

    private void saveQueue() {
        final List<Music> copy = getPlayList(false);
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicLibrary.getInstance().updateMusics(copy, QUEUE_SET_ID);
            }
        });
    }

    private void saveProgress() {
        Music music = getCurrentMusic();
        lastSaveTime = SystemClock.uptimeMillis();
        MusicPreferences.getInstance().setMusicProgress(music.getId(), position);
    }

    /** Loads the saved queue and position in the background; a queue set meanwhile wins. */
    private void restore() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> saved = MusicLibrary.getInstance().getMusicList(QUEUE_SET_ID);
                final int[] progress = MusicPreferences.getInstance().getMusicProgress();
                if (saved == null || saved.isEmpty()) {
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        int target;
                        synchronized (lock) {
                            if (queueTouched) {
                                return;
                            }
                            queueTouched = true;
                            queue.addAll(saved);
                            target = queue.indexOf(new Music(progress[0]));
                        }
                        notifyQueueChanged(false);
                        if (target >= 0) {
                            load(target, false, progress[1]);
                        } else {
                            load(0, false, 0);
                        }
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Engine (main thread)

    /**
     * Makes the song at the given queue index current and prepares it, starting it when
     * {@code play} is set, at {@code seekTo} ms.
     */
    private void load(int newIndex, boolean play, int seekTo) {
        load(newIndex, play, seekTo, false);
    }

    private void load(int newIndex, boolean play, int seekTo, boolean crossfade) {
        Music music;
        synchronized (lock) {
            if (newIndex < 0 || newIndex >= queue.size()) {
                return;
            }
            index = newIndex;
            music = queue.get(newIndex);
        }
        if (!crossfade) {
            endCrossfade();
        }
        stopProgressTask();
        if (nextPlayer != null && nextPrepared && nextIndex == newIndex && nextMusic == music && !crossfade) {
            // The gapless player already holds this song.
            releasePlayer(player);
            player = nextPlayer;
            nextPlayer = null;
            nextIndex = -1;
            prepared = true;
        } else {
            releaseNext();
            if (!crossfade) {
                releasePlayer(player);
            }
            player = null;
            prepared = false;
        }
        playerMusic = music;
        playing = play;
        startWhenPrepared = play;
        seekWhenPrepared = Math.max(0, seekTo);
        position = seekWhenPrepared;
        historyPending = true;
        notifyMusicChanged();
        notifyPlayState();
        notifyPosition();
        saveProgress();
        if (player != null) {
            onPlayerReady();
        } else {
            player = createPlayer(music);
            if (!effectsApplied) {
                // The session is known now: attach the sound effects to it.
                effectsApplied = true;
                ConfigManager.getInstance().getEqualizerHost().apply();
            }
            if (player == null) {
                final Music failed = music;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null && playerMusic == failed) {
                            onLoadFailed();
                        }
                    }
                });
            }
        }
    }

    /** A new media player for the song, preparing in the background; null when the file fails. */
    private MediaPlayer createPlayer(Music music) {
        final MediaPlayer mp = new MediaPlayer();
        if (audioSessionId > 0) {
            mp.setAudioSessionId(audioSessionId);
        } else {
            audioSessionId = mp.getAudioSessionId();
        }
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer preparedPlayer) {
                onPlayerPrepared(preparedPlayer);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completed) {
                onPlayerCompleted(completed);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer failed, int what, int extra) {
                Log.e(TAG, "playback error " + what + "/" + extra);
                onPlayerError(failed);
                return true;
            }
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
        if (mp == player) {
            prepared = true;
            onPlayerReady();
        } else if (mp == nextPlayer) {
            nextPrepared = true;
            if (gapless && player != null && prepared) {
                player.setNextMediaPlayer(nextPlayer);
            }
        }
    }

    /** The current player is prepared: take its duration, seek, and start when asked to. */
    private void onPlayerReady() {
        errorCount = 0;
        Music music = playerMusic;
        int duration = player.getDuration();
        if (duration > 0 && music != null && music.getDuration() != duration) {
            music.setDuration(duration);
            post(new MusicChangedEvent(music));
        }
        if (seekWhenPrepared > 0) {
            player.seekTo(Math.min(seekWhenPrepared, Math.max(0, duration)));
            seekWhenPrepared = 0;
        }
        applyVolume();
        if (startWhenPrepared) {
            startPlayer();
        }
        prepareNext();
    }

    private void startPlayer() {
        if (!requestFocus()) {
            // Another app holds the audio (e.g. a call) and playing along is not allowed.
            playing = false;
            startWhenPrepared = false;
            notifyPlayState();
            return;
        }
        applyTempo();
        if (volumeFade) {
            if (!player.isPlaying()) {
                fadeRamp.set(0f);
            }
            fadeRamp.to(1f, PAUSE_FADE_DURATION, null);
        } else {
            fadeRamp.set(1f);
        }
        if (fadingPlayer != null) {
            crossRamp.to(1f, crossfadeDuration, new Runnable() {
                @Override
                public void run() {
                    endCrossfade();
                }
            });
        }
        if (!player.isPlaying()) {
            player.start();
        }
        if (historyPending) {
            historyPending = false;
            final Music music = playerMusic;
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MusicLibrary.getInstance().addPlayHistory(music);
                }
            });
        }
        startProgressTask();
    }

    private void resume() {
        if (getPlayListSize() == 0) {
            return;
        }
        if (player == null) {
            load(Math.max(0, getCurrentIndex()), true, position);
            return;
        }
        playing = true;
        notifyPlayState();
        if (prepared) {
            startPlayer();
        } else {
            startWhenPrepared = true;
        }
    }

    private void pause() {
        playing = false;
        startWhenPrepared = false;
        notifyPlayState();
        endCrossfade();
        stopProgressTask();
        if (player == null || !prepared) {
            return;
        }
        position = player.getCurrentPosition();
        saveProgress();
        if (volumeFade && player.isPlaying()) {
            final MediaPlayer fading = player;
            fadeRamp.to(0f, PAUSE_FADE_DURATION, new Runnable() {
                @Override
                public void run() {
                    if (!playing && player == fading && fading.isPlaying()) {
                        fading.pause();
                    }
                }
            });
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    private void seek(int ms, boolean play) {
        Music music = getCurrentMusic();
        int duration = player != null && prepared ? player.getDuration() : music.getDuration();
        int target = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        position = target;
        if (player != null && prepared) {
            player.seekTo(target);
        } else {
            seekWhenPrepared = target;
        }
        notifyPosition();
        if (play && !playing) {
            resume();
        }
    }

    private void stopAndClear() {
        abandonFocus();
        endCrossfade();
        stopProgressTask();
        releaseNext();
        releasePlayer(player);
        player = null;
        prepared = false;
        playerMusic = null;
        playing = false;
        position = 0;
        synchronized (lock) {
            index = -1;
        }
        MusicPreferences.getInstance().setMusicProgress(-1, 0);
        notifyMusicChanged();
        notifyPlayState();
        notifyPosition();
    }

    private void onPlayerCompleted(MediaPlayer mp) {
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
        if (target >= 0 && target == nextIndex && nextPlayer != null && nextPrepared) {
            // Gapless: the next player took over (on a device it already plays).
            load(target, true, 0);
        } else if (target < 0) {
            // The end of the queue in a mode that stops there.
            playing = false;
            stopProgressTask();
            position = 0;
            player.seekTo(0);
            notifyPlayState();
            notifyPosition();
            saveProgress();
        } else if (target == current) {
            position = 0;
            player.seekTo(0);
            historyPending = true;
            startPlayer();
            notifyPosition();
        } else {
            load(target, true, 0);
        }
    }

    private void onPlayerError(MediaPlayer mp) {
        if (mp == fadingPlayer) {
            endCrossfade();
        } else if (mp == nextPlayer) {
            releaseNext();
        } else if (mp == player) {
            onLoadFailed();
        }
    }

    /** The current song cannot be played: go on with the next one, or stop once all failed. */
    private void onLoadFailed() {
        releasePlayer(player);
        player = null;
        prepared = false;
        int size = getPlayListSize();
        errorCount++;
        if (size == 0 || errorCount >= size) {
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
        if (target >= 0) {
            load(target, playing, 0);
        }
    }

    /** Gapless: prepares the song that follows the current one, unless it is the same song. */
    private void prepareNext() {
        if (!isMainThread()) {
            return;
        }
        int target = -1;
        Music music = null;
        if (gapless && player != null && prepared) {
            synchronized (lock) {
                if (!queue.isEmpty() && index >= 0) {
                    target = playMode.next(queue.size(), index, true);
                    if (target == index) {
                        target = -1;
                    }
                    music = target >= 0 ? queue.get(target) : null;
                }
            }
        }
        if (target < 0) {
            releaseNext();
            return;
        }
        if (nextPlayer != null && nextIndex == target && nextMusic == music) {
            return;
        }
        releaseNext();
        nextPlayer = createPlayer(music);
        nextMusic = music;
        nextIndex = nextPlayer != null ? target : -1;
        nextPrepared = false;
    }

    private void releaseNext() {
        if (nextPlayer == null) {
            return;
        }
        if (player != null && prepared) {
            player.setNextMediaPlayer(null);
        }
        releasePlayer(nextPlayer);
        nextPlayer = null;
        nextMusic = null;
        nextIndex = -1;
        nextPrepared = false;
    }

    private void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            mp.setOnCompletionListener(null);
            mp.setOnErrorListener(null);
            mp.setOnPreparedListener(null);
            mp.release();
        }
    }

    /**
     * Crossfade (gapless off, fade_duration above 0): when the song is that close to its end, the
     * next one starts fading in while this one fades out.
     */
    private void checkCrossfade() {
        if (gapless || fadingPlayer != null || !prepared || !playing) {
            return;
        }
        int fade = MusicPreferences.getInstance().getInt("fade_duration", 3000);
        int duration = player.getDuration();
        if (fade <= 0 || duration <= fade * 2) {
            return;
        }
        int remaining = duration - player.getCurrentPosition();
        if (remaining > fade) {
            return;
        }
        int target;
        synchronized (lock) {
            target = playMode.next(queue.size(), index, true);
        }
        if (target < 0 || target == getCurrentIndex()) {
            return;
        }
        fadingPlayer = player;
        crossfadeDuration = Math.max(RAMP_STEP, remaining);
        crossRamp.set(0f);
        player = null;
        load(target, true, 0, true);
    }

    /** Stops a crossfade at once: the fading song is released and the current one plays fully. */
    private void endCrossfade() {
        if (fadingPlayer != null) {
            releasePlayer(fadingPlayer);
            fadingPlayer = null;
        }
        crossRamp.set(1f);
    }

    private void applyVolume() {
        float balance = balanceRamp.value;
        leftVolume = fromLeftVolume + (toLeftVolume - fromLeftVolume) * balance;
        rightVolume = fromRightVolume + (toRightVolume - fromRightVolume) * balance;
        float level = fadeRamp.value * crossRamp.value * duckLevel;
        if (player != null) {
            player.setVolume(leftVolume * level, rightVolume * level);
        }
        if (fadingPlayer != null) {
            float out = 1f - crossRamp.value;
            fadingPlayer.setVolume(leftVolume * out, rightVolume * out);
        }
    }

    /** Speed and pitch reach a playing player only: setting them on a paused one would start it. */
    private void applyTempo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || player == null || !prepared) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "tempo not supported", e);
        }
    }

    private void onTempoChanged(boolean notify, boolean speedChanged, boolean pitchChanged) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (playing && player != null && prepared && player.isPlaying()) {
                    applyTempo();
                }
            }
        });
        if (notify) {
            post(TempoManager.createEvent(speedChanged, pitchChanged));
        }
    }

    /**
     * Asks for the audio focus before playing. With "play together with other apps" on, the
     * player plays whether or not it gets it.
     */
    private boolean requestFocus() {
        if (hasFocus || audioManager == null) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(focusListener, handler)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasFocus || SimultaneousPlayManager.getInstance().isEnabled();
    }

    private void abandonFocus() {
        if (!hasFocus || audioManager == null) {
            return;
        }
        hasFocus = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Another app took or gave back the audio focus. The player pauses for it (and resumes after
     * a short loss), or lowers its volume when the other app allows that; with "play together
     * with other apps" on it keeps playing as it was.
     */
    private void onFocusChange(int change) {
        boolean together = SimultaneousPlayManager.getInstance().isEnabled();
        switch (change) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                duckLevel = 1f;
                applyVolume();
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    resume();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (!together) {
                    duckLevel = 0.2f;
                    applyVolume();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (!together && playing) {
                    pause();
                    resumeOnFocusGain = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                if (!together && playing) {
                    resumeOnFocusGain = false;
                    pause();
                }
                break;
            default:
                break;
        }
    }

    private void startProgressTask() {
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    private void stopProgressTask() {
        handler.removeCallbacks(progressTask);
    }

    private void onProgressTick() {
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

    /** A volume level moving to a target over a time; each step re-applies the volumes. */
    private final class Ramp implements Runnable {
        float value = 1f;
        private float from;
        private float target = 1f;
        private long startTime;
        private int duration;
        private Runnable end;

        void set(float level) {
            handler.removeCallbacks(this);
            end = null;
            value = target = level;
            applyVolume();
        }

        void to(float level, int time, Runnable onEnd) {
            handler.removeCallbacks(this);
            from = value;
            target = level;
            duration = Math.max(1, time);
            startTime = SystemClock.uptimeMillis();
            end = onEnd;
            run();
        }

        @Override
        public void run() {
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
            value = from + (target - from) * t;
            applyVolume();
            if (t < 1f) {
                handler.postDelayed(this, RAMP_STEP);
            } else {
                Runnable onEnd = end;
                end = null;
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Notifying

    private interface Notice {
        void send(ActivityCallback callback);
    }

    private void dispatch(final Notice notice) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (ActivityCallback callback : callbacks) {
                    notice.send(callback);
                }
            }
        });
    }

    private void notifyMusicChanged() {
        final Music music = getCurrentMusic();
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.onMusicChanged(music);
            }
        });
    }

    private void notifyPlayState() {
        final boolean state = playing;
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.setPlaying(state);
            }
        });
    }

    private void notifyPosition() {
        final int ms = position;
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.updateProgress(ms);
            }
        });
    }

    /** The library's songs or sets changed: the screens reload their lists and the queue's. */
    private void notifyLibraryChanged() {
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.reloadData();
                callback.refreshMusicList();
            }
        });
    }

    /** Tells the screens the queue's songs changed, and when set mode switched, that too. */
    private void notifyQueueChanged(boolean wasActive) {
        final boolean switched;
        synchronized (lock) {
            switched = wasActive != setActive;
        }
        dispatch(new Notice() {
            @Override
            public void send(ActivityCallback callback) {
                callback.refreshMusicList();
                if (switched) {
                    callback.onQueueChanged();
                }
            }
        });
        post(new PlayListChangedEvent());
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * The music set the queue was started from. It is active while the queue still plays that
     * set's songs as they were given; inserting, appending, removing or moving a song ends it.
     */
    public static final class PlayingSet {
        private final MusicSet set;
        private final List<Music> musics;
        private final boolean active;

        PlayingSet(MusicSet set, List<Music> musics, boolean active) {
            this.set = set;
            this.musics = new ArrayList<>(musics);
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }

        public MusicSet getSet() {
            return set;
        }

        /** The set's songs, as a new list. */
        public List<Music> getMusics() {
            return new ArrayList<>(musics);
        }
    }
}
