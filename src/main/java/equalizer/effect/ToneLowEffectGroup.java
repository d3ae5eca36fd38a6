/*
 * Preset group with id 2 that enables the band equalizer with two ten-band tables. attach picks
 * the preset table in equalizer mode 1 and the default table otherwise, while bass, virtualizer
 * and reverb stay off.
 */
package equalizer.effect;

import android.content.Context;

import audio.player.music.equalizer.musicplayer.R;

class ToneLowEffectGroup extends PresetEffectGroup {

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.equalizer_effect_tone_low);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected int[] getDefaultBands() {
        // The default table boosts the three lowest bands, most at the bottom, and cuts the fourth
        // and fifth.
        return new int[]{
                1500,
                1088,
                743,
                -1122,
                -1122,
                0,
                0,
                0,
                0,
                0,
        };
    }

    @Override
    protected int[] getPresetBands() {
        // The preset table lifts the lower six bands, peaking at the fourth, and cuts the top four
        // by 300.
        return new int[]{
                600,
                600,
                600,
                1000,
                600,
                600,
                -300,
                -300,
                -300,
                -300,
        };
    }
}
