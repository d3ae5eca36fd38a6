/*
 * Reads and writes the sound-effect settings through the MusicPreferences singleton, and each
 * getter returns a fixed default (false or 0) when nothing is stored. The ten band levels are kept
 * as one comma-separated string: getBands parses it back into a fixed-size array, and setBands
 * always writes exactly BAND_COUNT entries. The preset switch and preset id go through
 * MusicPreferences' own effect accessors rather than keys of this class. Nothing is cached, so
 * every call goes straight to the preferences.
 */
package audioeffect;

import app.music.helper.MusicPreferences;

/**
 * The stored sound-effect settings, kept in MusicPreferences: the user's own equalizer (bands,
 * bass, virtualizer and reverb under one switch), the boost, and which preset group is chosen.
 */
public final class EqualizerSettings {

    /**
     * Preference keys for the stored values. Renaming one leaves values already saved under the
     * old name unread, and the getter then falls back to its default.
     */
    private static final String KEY_ENABLED = "equalizer_enabled";
    private static final String KEY_BANDS = "equalizer_bands";
    private static final String KEY_BASS = "equalizer_bass_strength";
    private static final String KEY_VIRTUALIZER = "equalizer_virtualizer_strength";
    private static final String KEY_REVERB = "equalizer_reverb_preset";
    private static final String KEY_BOOST = "equalizer_boost";
    private static final String KEY_BOOST_LEVEL = "equalizer_boost_level";
    /** Written by the "use ten bands" settings row (its prefKey). */
    public static final String KEY_TEN_BANDS = "equalizer_ten_bands";

    /** Number of stored band values; the five-band mode uses the first five. */
    public static final int BAND_COUNT = 10;

    private EqualizerSettings() {
    }

    /**
     * Looked up on every call rather than held in a field, so each read and write reaches the
     * current MusicPreferences instance.
     */
    private static MusicPreferences preferences() {
        return MusicPreferences.getInstance();
    }

    /** The switch of the user's own equalizer (default off). */
    public static boolean isEqualizerEnabled() {
        return preferences().getBoolean(KEY_ENABLED, false);
    }

    public static void setEqualizerEnabled(boolean enabled) {
        preferences().putBoolean(KEY_ENABLED, enabled);
    }

    /** The user's ten band levels in millibels (all 0 by default). */
    public static int[] getBands() {
        // Always BAND_COUNT long and zeroed at the start, so a missing or short stored string
        // leaves the remaining bands at 0.
        int[] bands = new int[BAND_COUNT];
        String stored = preferences().getString(KEY_BANDS, null);
        if (stored != null) {
            // Example: "300, -200,abc" gives 300, -200, 0 followed by seven more zeros, because
            // trim handles the spaces. Entries past the tenth are ignored.
            String[] values = stored.split(",");
            for (int i = 0; i < values.length && i < BAND_COUNT; i++) {
                try {
                    bands[i] = Integer.parseInt(values[i].trim());
                } catch (NumberFormatException e) {
                    // A malformed entry falls back to 0 instead of failing the whole read.
                    bands[i] = 0;
                }
            }
        }
        return bands;
    }

    public static void setBands(int[] bands) {
        StringBuilder builder = new StringBuilder();
        // Always writes exactly BAND_COUNT values. A null or short array is padded with 0 and a
        // longer one is cut, so {100, 200} is stored as "100,200,0,0,0,0,0,0,0,0".
        for (int i = 0; i < BAND_COUNT; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(bands != null && i < bands.length ? bands[i] : 0);
        }
        preferences().putString(KEY_BANDS, builder.toString());
    }

    /** Bass boost strength, 0..1. */
    public static float getBassStrength() {
        return preferences().getFloat(KEY_BASS, 0f);
    }

    public static void setBassStrength(float strength) {
        // Stored as given, with no clamping to 0..1 here.
        preferences().putFloat(KEY_BASS, strength);
    }

    /** Virtualizer strength, 0..1. */
    public static float getVirtualizerStrength() {
        return preferences().getFloat(KEY_VIRTUALIZER, 0f);
    }

    public static void setVirtualizerStrength(float strength) {
        preferences().putFloat(KEY_VIRTUALIZER, strength);
    }

    /** A PresetReverb preset, 0 (none) to 6. */
    public static int getReverbPreset() {
        return preferences().getInt(KEY_REVERB, 0);
    }

    public static void setReverbPreset(int preset) {
        // Not range-checked here; Reverb.setPreset clamps the value when it is applied.
        preferences().putInt(KEY_REVERB, preset);
    }

    /** The boost switch, which drives the enabler (loudness enhancer). */
    public static boolean isEnablerActive() {
        return preferences().getBoolean(KEY_BOOST, false);
    }

    public static void setEnablerActive(boolean active) {
        preferences().putBoolean(KEY_BOOST, active);
    }

    /** Boost level, 0..1. */
    public static float getBoostLevel() {
        return preferences().getFloat(KEY_BOOST_LEVEL, 0f);
    }

    public static void setBoostLevel(float level) {
        preferences().putFloat(KEY_BOOST_LEVEL, level);
    }

    /** Whether the ten-band mode is chosen (default off). */
    public static boolean isTenBands() {
        return preferences().getBoolean(KEY_TEN_BANDS, false);
    }

    /** Whether a preset group is in use instead of the user's own equalizer. */
    public static boolean isPresetEnabled() {
        // Backed by MusicPreferences' effect flag rather than a key of this class.
        return preferences().isEffectEnable();
    }

    public static void setPresetEnabled(boolean enabled) {
        preferences().setEffectEnable(enabled);
    }

    /** Id of the chosen preset group (BaseEffectGroup.create), kept while presets are off. */
    public static int getCurrentId() {
        // Read through MusicPreferences' effect type, so it survives while isPresetEnabled is
        // false.
        return preferences().getEffectType();
    }

    public static void setCurrentId(int id) {
        preferences().setEffectType(id);
    }
}
