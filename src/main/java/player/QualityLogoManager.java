/*
 * Reads and writes one boolean preference, off by default, through MusicPreferences; every call is
 * static and goes straight to the preferences, with no copy kept here.
 */
package player;

import app.music.helper.MusicPreferences;

/**
 * The "show the audio quality logo on the play page" setting.
 */
public class QualityLogoManager {

    private static final String KEY = "preference_quality_logo";

    private QualityLogoManager() {
    }

    public static boolean isEnabled() {
        return MusicPreferences.getInstance().getBoolean(KEY, false);
    }

    public static void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean(KEY, enabled);
    }
}
