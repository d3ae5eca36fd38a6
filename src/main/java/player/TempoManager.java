/*
 * Stateless maps between slider fractions and playback factors: speed is an offset and pitch a
 * power of two, and each from method inverts its to method within the clamp. Events read the
 * stored speed and pitch factors from MusicPreferences and turn them back into fractions, so a
 * TempoEvent carries slider positions, not factors.
 */
package player;

import java.util.Locale;

import app.music.helper.MusicPreferences;

/**
 * Converts between the tempo dialog's 0..1 bar fractions and the player's speed and pitch
 * factors, and builds the {@link TempoEvent} the player posts after a change. A fraction of 0.5
 * is normal playback (factor 1.0) for both.
 * <p>
 * Speed is linear: fraction 0..1 gives 0.5x..1.5x. Pitch is in semitones: fraction 0..1 gives
 * -12..+12 semitones, i.e. factor 0.5..2.0.
 */
public class TempoManager {

    private static final int PITCH_SEMITONES = 12;

    private TempoManager() {
    }

    /** Speed factor for a bar fraction. */
    public static float toSpeed(float fraction) {
        // Fraction 0.75 gives 1.25x; the input is clamped first, so speed stays within 0.5..1.5.
        return 0.5f + clamp(fraction);
    }

    /** Bar fraction for a speed factor. */
    public static float fromSpeed(float speed) {
        // Speed 1.25 gives 0.75; speeds above 1.5 or below 0.5 pin the bar to its ends.
        return clamp(speed - 0.5f);
    }

    /** Pitch factor for a bar fraction. */
    public static float toPitch(float fraction) {
        // The exponent (f - 0.5) * 2 runs from -1 to 1, so 0.75 gives 2^0.5, about 1.414, which is
        // +6 semitones.
        return (float) Math.pow(2, (clamp(fraction) - 0.5f) * 2);
    }

    /** Bar fraction for a pitch factor. */
    public static float fromPitch(float pitch) {
        // The logarithm has no value for zero or negative factors, so these fall back to the
        // middle position.
        if (pitch <= 0) {
            return 0.5f;
        }
        // Inverse of toPitch: log2(pitch) / 2 + 0.5, so pitch 2.0 gives 1 and 0.5 gives 0.
        return clamp((float) (Math.log(pitch) / Math.log(2)) / 2 + 0.5f);
    }

    /** The speed factor as text, e.g. "1.25". */
    public static String formatSpeed(float fraction) {
        return String.format(Locale.US, "%.2f", toSpeed(fraction));
    }

    /** The pitch shift in semitones as text, e.g. "+3", "0", "-2". */
    public static String formatPitch(float fraction) {
        // Fraction 0.625 gives 0.125 * 2 * 12 = 3, shown as "+3"; negative values already carry
        // their own sign.
        int semitones = Math.round((clamp(fraction) - 0.5f) * 2 * PITCH_SEMITONES);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /** The stored speed and pitch, both marked as changed (to seed a screen). */
    public static TempoEvent getTempoEvent() {
        return createEvent(true, true);
    }

    public static TempoEvent getCurrentEvent() {
        return getTempoEvent();
    }

    /** The stored speed and pitch, with flags telling which of them just changed. */
    public static TempoEvent createEvent(boolean speedChanged, boolean pitchChanged) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        return new TempoEvent(fromSpeed(preferences.getPlaySpeed()), fromPitch(preferences.getPlayPitch()),
                speedChanged, pitchChanged);
    }

    private static float clamp(float fraction) {
        return Math.max(0f, Math.min(1f, fraction));
    }

    /**
     * Speed and pitch as 0..1 bar fractions (0.5 = normal), and which of them changed.
     */
    public static class TempoEvent {

        private final float speed;
        private final float pitch;
        private final boolean speedChanged;
        private final boolean pitchChanged;

        public TempoEvent(float speed, float pitch, boolean speedChanged, boolean pitchChanged) {
            this.speed = speed;
            this.pitch = pitch;
            this.speedChanged = speedChanged;
            this.pitchChanged = pitchChanged;
        }

        public float getSpeed() {
            return speed;
        }

        public float getPitch() {
            return pitch;
        }

        public boolean isSpeedChanged() {
            return speedChanged;
        }

        public boolean isPitchChanged() {
            return pitchChanged;
        }
    }
}
