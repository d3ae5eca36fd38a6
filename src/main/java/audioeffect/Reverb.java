/*
 * Keeps the reverb's enabled flag and preset in static fields and pushes them to the PresetReverb
 * held by EffectManager, when one exists. Each setter stores its value first and applies it only
 * if the effect is available. This lets apply replay the kept state onto an effect that is created
 * later.
 */
package audioeffect;

import android.media.audiofx.PresetReverb;

import manager.EffectManager;

/**
 * The preset reverb on the player's audio session. Presets are PresetReverb's: 0 none, 1 small
 * room up to 6 plate.
 */
public final class Reverb {

    private static boolean enabled;
    private static int preset;

    private Reverb() {
    }

    public static synchronized void setEnabled(boolean enabled) {
        Reverb.enabled = enabled;
        PresetReverb effect = EffectManager.getInstance().getReverb();
        if (effect != null) {
            effect.setEnabled(enabled);
        }
    }

    public static synchronized void setPreset(int preset) {
        // Clamped to PRESET_NONE..PRESET_PLATE, so 9 becomes PRESET_PLATE and -1 becomes
        // PRESET_NONE before it is cast to short.
        Reverb.preset = Math.max(PresetReverb.PRESET_NONE, Math.min(PresetReverb.PRESET_PLATE, preset));
        applyPreset(EffectManager.getInstance().getReverb());
    }

    /** Pushes the kept state to the effect again. */
    public static synchronized void apply() {
        PresetReverb effect = EffectManager.getInstance().getReverb();
        if (effect != null) {
            // The preset is pushed before the enabled flag, so enabling never starts with a stale
            // preset.
            applyPreset(effect);
            effect.setEnabled(enabled);
        }
    }

    private static void applyPreset(PresetReverb effect) {
        if (effect != null) {
            effect.setPreset((short) preset);
        }
    }
}
