/*
 * Preset group with id 5 that enables the band equalizer with two ten-band tables. attach picks
 * the preset table in equalizer mode 1 and the default table otherwise, while bass, virtualizer
 * and reverb stay off.
 */
package equalizer.effect;

import android.content.Context;

import audio.player.music.equalizer.musicplayer.R;

class LiveTrebleEffectGroup extends PresetEffectGroup {

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.equalizer_effect_Live_treble);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected int[] getDefaultBands() {
        // The default table raises only the fourth and fifth bands, by 1200 each.
        return new int[]{
                0,
                0,
                0,
                1200,
                1200,
                0,
                0,
                0,
                0,
                0,
        };
    }

    @Override
    protected int[] getPresetBands() {
        // The preset table boosts every band, most of all the sixth and the last.
        return new int[]{
                600,
                1000,
                800,
                500,
                600,
                1200,
                400,
                500,
                800,
                1300,
        };
    }
}
