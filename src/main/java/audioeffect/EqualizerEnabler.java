/*
 * Static driver of the loudness enhancer from EffectManager. Each apply() reads the boost switch
 * and level from EqualizerSettings afresh.
 */
package audioeffect;

import android.media.audiofx.LoudnessEnhancer;

import effect.EqualizerSupport;
import manager.EffectManager;

/**
 * The boost: a loudness enhancer on the player's audio session, raising the level by up to
 * 10 dB as the boost level goes from 0 to 1, while the boost switch is on.
 */
public final class EqualizerEnabler {

    /** Whether the device has a loudness enhancer, so the boost switch can be offered. */
    public static final boolean SUPPORTED = EqualizerSupport.isSupported(EqualizerSupport.LOUDNESS);

    /** The gain at boost level 1, in millibels. */
    private static final int MAX_GAIN = 1000;

    private EqualizerEnabler() {
    }

    /** Pushes the stored boost switch and level to the enhancer. */
    public static synchronized void apply() {
        LoudnessEnhancer enhancer = EffectManager.getInstance().getLoudnessEnhancer();
        if (enhancer == null) {
            return;
        }
        // When the switch is off, the gain is set to 0 as well as the enhancer being disabled, so
        // a later enable alone adds no leftover gain.
        boolean active = EqualizerSettings.isEnablerActive();
        // Level 0.5 gives round(0.5 * 1000) = 500 millibels, which is 5 dB.
        enhancer.setTargetGain(active ? Math.round(EqualizerSettings.getBoostLevel() * MAX_GAIN) : 0);
        enhancer.setEnabled(active);
    }
}
