/*
 * 3D rotate preset. Where the device supports a virtualizer, it only enables that effect at
 * strength 0.888. Otherwise attach starts a main-thread loop that shifts the player's left/right
 * volume balance every 500 ms, and detach stops the loop and restores full volume on both
 * channels. leftVolume and sweepingBack carry the sweep position from one tick to the next.
 */
package equalizer.effect;

import player.MusicPlayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import audio.player.music.equalizer.musicplayer.R;

import audioeffect.EqualizerHost;

import util.DeviceUtil;

class Rotate3dEffectGroup extends PresetEffectGroup implements Runnable {

    private final Handler handler;
    private boolean isActive;
    private float leftVolume;
    private boolean sweepingBack;

    Rotate3dEffectGroup() {
        leftVolume = 0.0f;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void attach(EqualizerHost host) {
        super.attach(host);

        if (DeviceUtil.isVirtualizerSupported())
            return;

        isActive = true;
        // Removing any pending callback first keeps a repeated attach from running two loops at
        // once.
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
        // Resetting the position makes the next attach start again from full right.
        leftVolume = 0.0f;
        sweepingBack = false;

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

        // The next tick is posted before the step, so the loop runs until detach clears isActive
        // and removes the callback.
        handler.postDelayed(this, 500);
        if (!sweepingBack) {
            // Each tick moves the balance by 0.1, so one sweep from 0 to 1 takes about ten ticks,
            // or five seconds. The clamp pins the end value and reverses direction.
            leftVolume += 0.1f;
            if (leftVolume >= 1.0f) {
                leftVolume = 1.0f;
                sweepingBack = true;
            }
        } else {
            leftVolume -= 0.1f;
            if (leftVolume <= 0.0f) {
                leftVolume = 0.0f;
                sweepingBack = false;
            }
        }

        // The right channel always gets 1 minus the left, so at leftVolume 0.3 the volumes are 0.3
        // and 0.7.
        MusicPlayer.getInstance().setVolume(leftVolume, 1.0f - leftVolume, false);
    }
}
