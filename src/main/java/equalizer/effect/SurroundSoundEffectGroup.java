/*
 * Preset group with id 3 that enables only the virtualizer, at strength 0.9. The band equalizer
 * stays disabled with zeroed bands, and bass boost and reverb stay off.
 */
package equalizer.effect;

import android.content.Context;

import audio.player.music.equalizer.musicplayer.R;

class SurroundSoundEffectGroup extends PresetEffectGroup {

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.equalizer_effect_surround_sound);
    }

    @Override
    protected boolean isVirtualizerEnabled() {
        return true;
    }

    @Override
    protected float getVirtualizerStrength() {
        return 0.9f;
    }
}
