/*
 * Custom group, id -1, used whenever presets are disabled. attach copies the host's band gains and
 * the saved bass, virtualizer and reverb values into the effects. It then turns all four effects
 * on or off together from the single saved equalizer switch. deactivate re-applies those effects
 * when the switch is on, and release hands cleanup to EffectManager.releaseAll.
 */
package equalizer.effect;

import android.content.Context;
import android.util.Log;

import audio.player.music.equalizer.musicplayer.R;

import audioeffect.BandEqualizer;
import audioeffect.BassBoost;
import audioeffect.EqualizerEnabler;
import audioeffect.EqualizerHost;
import audioeffect.EqualizerSettings;
import audioeffect.Reverb;
import audioeffect.Virtualizer;

import manager.EffectManager;

import util.AppDebug;

class UserDefinedEffectGroup extends BaseEffectGroup {

    @Override
    public void attach(EqualizerHost host) {
        if (AppDebug.DEBUG) {
            Log.e(UserDefinedEffectGroup.class.getName(), "attach111:");
        }
        // Band gains come from the host, while the other three values come from EqualizerSettings.
        BandEqualizer.setBands(host.getBandSettings().getBands());

        BassBoost.setStrength(EqualizerSettings.getBassStrength());
        Virtualizer.setStrength(EqualizerSettings.getVirtualizerStrength());
        Reverb.setPreset(EqualizerSettings.getReverbPreset());
        // The values are set first, and then one shared flag enables or disables all four effects
        // alike.
        boolean enabled = EqualizerSettings.isEqualizerEnabled();
        BandEqualizer.setEnabled(enabled);
        BassBoost.setEnabled(enabled);
        Virtualizer.setEnabled(enabled);
        Reverb.setEnabled(enabled);
    }

    @Override
    public int getId() {
        return -1;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.equalizer_effect_user_defined);
    }

    @Override
    public void release() {
        EffectManager.getInstance().releaseAll();
    }

    @Override
    public void deactivate() {
        boolean enabled = EqualizerSettings.isEqualizerEnabled();
        if (enabled) {
            BandEqualizer.apply();
        }
        if (enabled) {
            BassBoost.apply();
        }
        if (enabled) {
            Virtualizer.apply();
        }
        if (enabled) {
            Reverb.apply();
        }
        // The enabler is applied when the equalizer is on, and also when it is off but
        // EqualizerSettings reports the enabler as active.
        if (enabled || EqualizerSettings.isEnablerActive()) {
            EqualizerEnabler.apply();
        }
    }
}
