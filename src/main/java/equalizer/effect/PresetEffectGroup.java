/*
 * Base for fixed presets. attach reads the band table chosen by the equalizer mode and checks its
 * length. It then sets the enable flag and value for the band equalizer, bass boost, virtualizer
 * and reverb, in that order. Every hook below defaults to off or zero, so a subclass overrides
 * only the effects it wants, and release and deactivate do nothing.
 */
package equalizer.effect;

import android.util.Log;

import audioeffect.BandEqualizer;
import audioeffect.BassBoost;
import audioeffect.EqualizerHost;
import audioeffect.EqualizerSettings;
import audioeffect.Reverb;
import audioeffect.Virtualizer;

import util.AppDebug;

public abstract class PresetEffectGroup extends BaseEffectGroup {

    @Override
    public void attach(EqualizerHost host) {
        if (AppDebug.DEBUG) {
            Log.e(getClass().getName(), "attach111:");
        }
        int[] presetBands;
        // Mode 1 selects the preset table, and any other mode value uses the default table.
        if (BandEqualizer.getMode() == 1)
            presetBands = getPresetBands();
        else
            presetBands = getDefaultBands();
        // A table of the wrong length is rejected before any effect is touched, so no effect gets
        // half its settings.
        if (presetBands.length != EqualizerSettings.BAND_COUNT)
            throw new IllegalArgumentException("Band length must be 10!");

        BandEqualizer.setEnabled(isEnabled());
        BandEqualizer.setBands(presetBands);
        BassBoost.setEnabled(isBassEnabled());
        BassBoost.setStrength(getBassStrength());
        Virtualizer.setEnabled(isVirtualizerEnabled());
        Virtualizer.setStrength(getVirtualizerStrength());
        Reverb.setEnabled(isReverbEnabled());
        Reverb.setPreset(getReverbPreset());
    }

    protected boolean isEnabled() {
        return false;
    }

    protected int[] getDefaultBands() {
        // A fresh zeroed array leaves all bands flat when a subclass does not override this.
        return new int[EqualizerSettings.BAND_COUNT];
    }

    protected int[] getPresetBands() {
        return new int[EqualizerSettings.BAND_COUNT];
    }

    protected boolean isBassEnabled() {
        return false;
    }

    protected float getBassStrength() {
        return 0;
    }

    protected boolean isVirtualizerEnabled() {
        return false;
    }

    protected float getVirtualizerStrength() {
        return 0;
    }

    protected boolean isReverbEnabled() {
        return false;
    }

    protected int getReverbPreset() {
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public void deactivate() {
    }
}
