/*
 * Lazily creates the device's equalizer, bass boost, virtualizer, reverb and loudness enhancer for
 * the player's current audio session, keeping one of each. Every getter first calls checkSession.
 * checkSession compares the player's session id with the one the effects were made for and
 * releases them all when the two differ, so the next creation binds to the new session. All access
 * is synchronized on the single instance.
 */
package manager;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;

import effect.EqualizerSupport;
import player.MusicPlayer;

/**
 * Holds the system sound effects attached to the player's audio session. Each one is created on
 * first use, only where the device offers it (otherwise its getter returns null), and is made
 * again for a new session.
 */
public class EffectManager {

    /**
     * Volatile for double-checked locking, so a thread that sees a non-null reference also sees a
     * fully built object.
     */
    private static volatile EffectManager instance;

    /**
     * Stays -1 until the first getter call adopts the player's session.
     */
    private int sessionId = -1;
    private Equalizer equalizer;
    private android.media.audiofx.BassBoost bassBoost;
    private android.media.audiofx.Virtualizer virtualizer;
    private PresetReverb reverb;
    private LoudnessEnhancer loudnessEnhancer;

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    private EffectManager() {
    }

    public synchronized Equalizer getEqualizer() {
        checkSession();
        if (equalizer == null && EqualizerSupport.isSupported(EqualizerSupport.EQUALIZER)) {
            // Priority 0, the normal level, attached to the current session.
            equalizer = new Equalizer(0, sessionId);
        }
        return equalizer;
    }

    public synchronized android.media.audiofx.BassBoost getBassBoost() {
        checkSession();
        if (bassBoost == null && EqualizerSupport.isSupported(EqualizerSupport.BASS_BOOST)) {
            bassBoost = new android.media.audiofx.BassBoost(0, sessionId);
        }
        return bassBoost;
    }

    public synchronized android.media.audiofx.Virtualizer getVirtualizer() {
        checkSession();
        if (virtualizer == null && EqualizerSupport.isSupported(EqualizerSupport.VIRTUALIZER)) {
            virtualizer = new android.media.audiofx.Virtualizer(0, sessionId);
        }
        return virtualizer;
    }

    public synchronized PresetReverb getReverb() {
        checkSession();
        if (reverb == null && EqualizerSupport.isSupported(EqualizerSupport.REVERB)) {
            reverb = new PresetReverb(0, sessionId);
        }
        return reverb;
    }

    public synchronized LoudnessEnhancer getLoudnessEnhancer() {
        checkSession();
        if (loudnessEnhancer == null && EqualizerSupport.isSupported(EqualizerSupport.LOUDNESS)) {
            // LoudnessEnhancer takes only the session, with no priority argument.
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
        }
        return loudnessEnhancer;
    }

    /** Number of bands of the device equalizer, 0 without one. */
    public synchronized int getBandCount() {
        Equalizer eq = getEqualizer();
        // Asking for the band count also creates the equalizer when the device supports one.
        return eq != null ? eq.getNumberOfBands() : 0;
    }

    /** Releases every effect; the next getter call makes a new one. */
    public synchronized void releaseAll() {
        release(equalizer);
        release(bassBoost);
        release(virtualizer);
        release(reverb);
        release(loudnessEnhancer);
        // Fields are cleared after release so a getter never hands out a released effect.
        // sessionId is kept, so the new effects bind to the same session.
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        reverb = null;
        loudnessEnhancer = null;
    }

    private void checkSession() {
        int session = MusicPlayer.getInstance().getAudioSessionId();
        if (session != sessionId) {
            // An effect obtained earlier is released here when the session changes; callers get a
            // live one only by calling the getter again.
            releaseAll();
            sessionId = session;
        }
    }

    private static void release(AudioEffect effect) {
        if (effect != null) {
            effect.release();
        }
    }
}
