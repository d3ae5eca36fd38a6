/*
 * Preset group with id 4 that enables the band equalizer with two ten-band tables. attach picks
 * the preset table in equalizer mode 1 and the default table otherwise, while bass, virtualizer
 * and reverb stay off.
 */
package equalizer.effect;

import android.content.Context;

import audio.player.music.equalizer.musicplayer.R;

class MagicSoundEffectGroup extends PresetEffectGroup {

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.equalizer_effect_magic_sound);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected int[] getDefaultBands() {
        // The default table cuts the first band and boosts the third to fifth bands.
        return new int[]{
                -200,
                0,
                800,
                900,
                400,
                0,
                0,
                0,
                0,
                0,
        };
    }

    @Override
    protected int[] getPresetBands() {
        // The preset table boosts only the last three bands and leaves the rest flat.
        return new int[]{
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                1500,
                1200,
                1200,
        };
    }
}
