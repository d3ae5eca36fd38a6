/*
 * Keeps the setting in a volatile field that is read once from preferences when the lazily made
 * singleton is built, so isEnabled needs no preference lookup. setEnabled updates the field and
 * then saves it.
 */
package player;

import app.music.helper.MusicPreferences;

/**
 * The "play together with other apps" setting: while it is on, the player keeps playing when
 * another app takes the audio focus instead of pausing.
 */
public class SimultaneousPlayManager {

    private static final String KEY = "preference_simultaneous_play";

    private static volatile SimultaneousPlayManager instance;

    private volatile boolean enabled;

    private SimultaneousPlayManager() {
        // Off when nothing was stored.
        enabled = MusicPreferences.getInstance().getBoolean(KEY, false);
    }

    public static SimultaneousPlayManager getInstance() {
        if (instance == null) {
            synchronized (SimultaneousPlayManager.class) {
                if (instance == null) {
                    instance = new SimultaneousPlayManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // The field changes first, so readers see the new value before the save ends.
        this.enabled = enabled;
        MusicPreferences.getInstance().putBoolean(KEY, enabled);
    }
}
