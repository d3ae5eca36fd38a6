/*
 * Finds out whether an effect type is offered by scanning the system's effect descriptors for that
 * type's UUID. The scan runs again on every call, and nothing is cached.
 */
package effect;

import android.media.audiofx.AudioEffect;

import java.util.UUID;

import manager.EffectManager;

/**
 * Which sound effects this device offers, from the system's effect list
 * ({@link AudioEffect#queryEffects()}).
 */
public final class EqualizerSupport {

    /** The band equalizer. */
    public static final int EQUALIZER = 0;
    /** The ten-band mode: the device equalizer has at least ten bands. */
    public static final int TEN_BANDS = 1;
    public static final int BASS_BOOST = 2;
    public static final int VIRTUALIZER = 3;
    public static final int REVERB = 4;
    /** The loudness enhancer behind the boost switch. */
    public static final int LOUDNESS = 5;

    private EqualizerSupport() {
    }

    /**
     * Any code outside 0..5 gives false.
     */
    public static boolean isSupported(int type) {
        switch (type) {
            case EQUALIZER:
                return hasEffect(AudioEffect.EFFECT_TYPE_EQUALIZER);
            case TEN_BANDS:
                // Also needs the band count from EffectManager to be at least 10: a device with an
                // 8-band equalizer gets true for EQUALIZER but false here.
                return hasEffect(AudioEffect.EFFECT_TYPE_EQUALIZER)
                        && EffectManager.getInstance().getBandCount() >= 10;
            case BASS_BOOST:
                return hasEffect(AudioEffect.EFFECT_TYPE_BASS_BOOST);
            case VIRTUALIZER:
                return hasEffect(AudioEffect.EFFECT_TYPE_VIRTUALIZER);
            case REVERB:
                return hasEffect(AudioEffect.EFFECT_TYPE_PRESET_REVERB);
            case LOUDNESS:
                return hasEffect(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);
            default:
                return false;
        }
    }

    private static boolean hasEffect(UUID type) {
        // Queried again on each check, so asking about every type repeats the system query each
        // time.
        AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
        if (descriptors != null) {
            for (AudioEffect.Descriptor descriptor : descriptors) {
                if (type.equals(descriptor.type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
