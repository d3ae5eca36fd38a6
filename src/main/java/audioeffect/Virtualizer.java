/*
 * Keeps the virtualizer's enabled flag and strength in static fields and pushes them to
 * EffectManager's Virtualizer when that effect exists. apply replays both values onto an effect
 * that was created after they were set.
 */
package audioeffect;

import manager.EffectManager;

/**
 * The virtualizer (surround) on the player's audio session, with its strength as 0..1.
 */
public final class Virtualizer {

    private static boolean enabled;
    private static float strength;

    private Virtualizer() {
    }

    public static synchronized void setEnabled(boolean enabled) {
        Virtualizer.enabled = enabled;
        android.media.audiofx.Virtualizer effect = EffectManager.getInstance().getVirtualizer();
        if (effect != null) {
            effect.setEnabled(enabled);
        }
    }

    public static synchronized void setStrength(float strength) {
        // Clamped to 0..1 before it is stored, so apply never pushes an out-of-range value.
        Virtualizer.strength = Math.max(0f, Math.min(1f, strength));
        applyStrength(EffectManager.getInstance().getVirtualizer());
    }

    /** Pushes the kept state to the effect again. */
    public static synchronized void apply() {
        android.media.audiofx.Virtualizer effect = EffectManager.getInstance().getVirtualizer();
        if (effect != null) {
            applyStrength(effect);
            effect.setEnabled(enabled);
        }
    }

    private static void applyStrength(android.media.audiofx.Virtualizer effect) {
        if (effect != null && effect.getStrengthSupported()) {
            // Maps 0..1 onto the effect's 0..1000 scale, so 0.35 becomes 350. This is skipped when
            // the device reports strength unsupported, but the kept value remains.
            effect.setStrength((short) Math.round(strength * 1000));
        }
    }
}
