package equalizer.effect;

import player.MusicPlayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import audio.player.music.equalizer.musicplayer.R;

import audioeffect.EqualizerHost;

import util.DeviceUtil;

/**
 * On devices that support a virtualizer, this preset is the virtualizer at strength 0.888.
 * Otherwise attach starts a loop that pans the player's volume between left and right every 500
 * ms.
 */
class Rotate3dEffectGroup extends PresetEffectGroup implements Runnable {

    private final Handler handler;
    private boolean isActive;
    private float transient0;
    private boolean flag;

    Rotate3dEffectGroup() {
        transient0 = 0.0f;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void attach(EqualizerHost host) {
        super.attach(host);

        if (DeviceUtil.isVirtualizerSupported())
            return;

        isActive = true;
        // Dropping pending callbacks first keeps repeated attach calls from running two loops.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500);
    }

    @Override
    public void detach() {
        super.detach();

        if (DeviceUtil.isVirtualizerSupported())
            return;
        isActive = false;
        handler.removeCallbacks(this);
        transient0 = 0.0f;
        flag = false;

        // Restores full volume on both channels once the panning loop has stopped.
        MusicPlayer.getInstance().setVolume(1.0f, 1.0f, false);
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.equalizer_effect_3d_rotate);
    }

    @Override
    protected boolean isVirtualizerEnabled() {
        return DeviceUtil.isVirtualizerSupported();
    }

    @Override
    protected float getVirtualizerStrength() {
        if (DeviceUtil.isVirtualizerSupported()) {
            return 0.888f;
        } else {
            return 0.0f;
        }
    }

    @Override
    public void run() {
        if (!isActive) {
            return;
        }

        // Reschedules before updating, so only isActive ends the loop. Left steps by 0.1 between 0
        // and 1 and right is 1 minus left, so one full sweep takes roughly 20 ticks, about 10
        // seconds.
        handler.postDelayed(this, 500);
        if (!flag) {
            transient0 += 0.1f;
            if (transient0 >= 1.0f) {
                transient0 = 1.0f;
                flag = true;
            }
        } else {
            transient0 -= 0.1f;
            if (transient0 <= 0.0f) {
                transient0 = 0.0f;
                flag = false;
            }
        }

        MusicPlayer.getInstance().setVolume(transient0, 1.0f - transient0, false);
    }
}
