/*
 * Preset group with id 0 that turns the band equalizer on and supplies two ten-band gain tables.
 * PresetEffectGroup.attach uses getPresetBands when BandEqualizer.getMode() is 1 and
 * getDefaultBands otherwise, and leaves bass, virtualizer and reverb at the base class's off
 * defaults.
 */
package equalizer.effect;

import android.content.Context;

import audio.player.music.equalizer.musicplayer.R;

class ElectronicTubeEffectGroup extends PresetEffectGroup {

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.equalizer_effect_electronic_tube);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected int[] getDefaultBands() {
        // Only the first four bands carry gain here. Each table must hold
        // EqualizerSettings.BAND_COUNT entries, or attach throws.
        return new int[]{
                840,
                723,
                316,
                590,
                0,
                0,
                0,
                0,
                0,
                0,
        };
    }

    @Override
    protected int[] getPresetBands() {
        return new int[]{
                0,
                800,
                0,
                700,
                0,
                300,
                0,
                600,
                0,
                0,
        };
    }
}
