/*
 * Static bridge from the stored switch and strength to the bass boost from EffectManager. Setters
 * store their value, then push it when the effect exists, and apply() replays both.
 */
package audioeffect;

import manager.EffectManager;

/**
 * The bass boost on the player's audio session, with its strength as 0..1.
 */
public final class BassBoost {

    private static boolean enabled;
    private static float strength;

    private BassBoost() {
    }

    public static synchronized void setEnabled(boolean enabled) {
        BassBoost.enabled = enabled;
        android.media.audiofx.BassBoost effect = EffectManager.getInstance().getBassBoost();
        if (effect != null) {
            effect.setEnabled(enabled);
        }
    }

    public static synchronized void setStrength(float strength) {
        // Clamped, so 1.5 is kept as 1 and -0.2 as 0.
        BassBoost.strength = Math.max(0f, Math.min(1f, strength));
        applyStrength(EffectManager.getInstance().getBassBoost());
    }

    /** Pushes the kept state to the effect again. */
    public static synchronized void apply() {
        android.media.audiofx.BassBoost effect = EffectManager.getInstance().getBassBoost();
        if (effect != null) {
            applyStrength(effect);
            effect.setEnabled(enabled);
        }
    }

    private static void applyStrength(android.media.audiofx.BassBoost effect) {
        // Devices without strength control keep the switch but ignore the level.
        if (effect != null && effect.getStrengthSupported()) {
            // Scales to the effect's 0 to 1000 range: 0.25 becomes 250.
            effect.setStrength((short) Math.round(strength * 1000));
        }
    }
}
