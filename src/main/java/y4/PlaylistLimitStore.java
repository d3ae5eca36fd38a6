/*
 * Persists the chosen row and an optional custom count in MusicPreferences and turns them into a
 * number of songs; getLimit reads both and checks the row and the custom value before indexing
 * PRESET_LIMITS.
 */
package y4;

import app.music.helper.MusicPreferences;

/**
 * The size limit of the automatic lists (recently played, most played, recently added), as chosen
 * in PlaylistLimitDialog. Rows 0 to 6 are presets; row 7 is a custom number of songs.
 */
public final class PlaylistLimitStore {

    /** Song counts of the preset rows, in row order. */
    private static final int[] PRESET_LIMITS = {20, 30, 50, 80, 100, 200, 500};

    /** The row of the custom limit. */
    public static final int CUSTOM_INDEX = 7;

    /** The row used until the user picks one (100 songs). */
    private static final int DEFAULT_INDEX = 4;

    private static final String KEY_INDEX = "playlist_limit_index";
    private static final String KEY_CUSTOM = "playlist_limit_custom";

    private PlaylistLimitStore() {
    }

    public static int getLimitIndex() {
        int index = MusicPreferences.getInstance().getInt(KEY_INDEX, DEFAULT_INDEX);
        // A stored row outside 0 to 7 falls back to row 4, so PRESET_LIMITS is never indexed out
        // of range below.
        return index >= 0 && index <= CUSTOM_INDEX ? index : DEFAULT_INDEX;
    }

    /**
     * The custom number of songs, or -1 when none was entered.
     */
    public static int getCustomLimit() {
        return MusicPreferences.getInstance().getInt(KEY_CUSTOM, -1);
    }

    /**
     * Stores the chosen row and its custom number (-1 for a preset row).
     */
    public static void setLimit(int index, int customLimit) {
        // Both keys are written on every call; the row is not checked here but on reading, by
        // getLimitIndex.
        MusicPreferences.getInstance().putInt(KEY_INDEX, index);
        MusicPreferences.getInstance().putInt(KEY_CUSTOM, customLimit);
    }

    /**
     * The number of songs the automatic lists hold. A custom row without a usable number falls
     * back to the default row.
     */
    public static int getLimit() {
        int index = getLimitIndex();
        if (index == CUSTOM_INDEX) {
            int custom = getCustomLimit();
            // Row 7 with a custom 250 gives 250; with -1, 0 or a negative number it gives the
            // default row's 100.
            return custom > 0 ? custom : PRESET_LIMITS[DEFAULT_INDEX];
        }
        // Rows 0 to 6 index the presets directly, for example row 2 gives 50.
        return PRESET_LIMITS[index];
    }
}
