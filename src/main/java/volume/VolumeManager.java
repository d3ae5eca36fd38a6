/*
 * Singleton that reads and sets the music stream volume through AudioManager, fetching the service
 * from the application context held by AppContext on every call; levels run from 0 to getMax,
 * which varies by device.
 */
package volume;

import android.content.Context;
import android.media.AudioManager;

import util.AppContext;

/**
 * The device's music volume, as a level from 0 to getMax().
 */
public final class VolumeManager {
    private static final VolumeManager INSTANCE = new VolumeManager();

    private VolumeManager() {
    }

    public static VolumeManager getInstance() {
        return INSTANCE;
    }

    private AudioManager getAudioManager() {
        return (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMax() {
        // The upper end of the level range that getProgress returns and setProgress takes.
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getProgress() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the music volume without showing the system volume panel.
     */
    public void setProgress(int progress) {
        // A flags value of 0 asks for no volume panel and no sound; the level is passed on as
        // given, without range checks here.
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }
}
