/*
 * Static bridge from the stored band levels and switch to the device equalizer fetched from
 * EffectManager. Each setter stores its value first and pushes it only when an equalizer exists.
 * apply() pushes both again, so settings made before the equalizer exists take effect once apply()
 * runs.
 */
package audioeffect;

import android.media.audiofx.Equalizer;

import effect.EqualizerSupport;
import manager.EffectManager;

/**
 * The band equalizer on the player's audio session. It keeps ten band levels in millibels and
 * spreads them over the device equalizer's bands: all ten in the ten-band mode, the first five
 * otherwise.
 */
public final class BandEqualizer {

    /**
     * Stored switch state, replayed by apply().
     */
    private static boolean enabled;
    private static int[] bands = new int[EqualizerSettings.BAND_COUNT];

    private BandEqualizer() {
    }

    /** 1 in the ten-band mode (chosen in settings, where the device has ten bands), else 0. */
    public static int getMode() {
        return EqualizerSettings.isTenBands() && EqualizerSupport.isSupported(EqualizerSupport.TEN_BANDS) ? 1 : 0;
    }

    public static synchronized void setEnabled(boolean enabled) {
        BandEqualizer.enabled = enabled;
        Equalizer equalizer = EffectManager.getInstance().getEqualizer();
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    /** Sets the ten band levels (millibels) and applies them. */
    public static synchronized void setBands(int[] levels) {
        // A new array each time. Input of 8 levels leaves bands 8 and 9 at 0 (flat), and levels
        // past the tenth are dropped.
        bands = new int[EqualizerSettings.BAND_COUNT];
        if (levels != null) {
            System.arraycopy(levels, 0, bands, 0, Math.min(levels.length, bands.length));
        }
        applyBands(EffectManager.getInstance().getEqualizer());
    }

    /** Pushes the kept state to the device equalizer again. */
    public static synchronized void apply() {
        Equalizer equalizer = EffectManager.getInstance().getEqualizer();
        if (equalizer != null) {
            applyBands(equalizer);
            equalizer.setEnabled(enabled);
        }
    }

    /**
     * Device band i takes the kept band i * used / count, so with as many device bands as used
     * bands each takes its own, and with fewer or more they share evenly. Levels are kept within
     * the device's range.
     */
    private static void applyBands(Equalizer equalizer) {
        if (equalizer == null) {
            return;
        }
        int count = equalizer.getNumberOfBands();
        if (count <= 0) {
            return;
        }
        // Ten kept bands in the ten-band mode, five otherwise.
        int used = getMode() == 1 ? EqualizerSettings.BAND_COUNT : EqualizerSettings.BAND_COUNT / 2;
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < count; band++) {
            // Integer division keeps the index below used. With five used bands and ten device
            // bands, device band 3 takes kept band 3 * 5 / 10 = 1.
            int level = bands[band * used / count];
            // The clamp applies only to a two-value range with its minimum below its maximum;
            // otherwise the level goes through unchanged.
            if (range != null && range.length == 2 && range[0] < range[1]) {
                // With range [-1500, 1500], a stored 2000 is sent as 1500.
                level = Math.max(range[0], Math.min(range[1], level));
            }
            equalizer.setBandLevel(band, (short) level);
        }
    }
}
