/*
 * Answers platform questions from the SDK level and the ROM, and probes once for a virtualizer
 * audio effect. The version checks are cheap and are worked out on every call. The virtualizer
 * result is kept in a static field after the first query.
 */
package util;

import android.media.audiofx.AudioEffect;
import android.os.Build;

/**
 * Android version and device capability checks.
 */
public final class DeviceUtil {

    private static Boolean virtualizerSupported;

    private DeviceUtil() {
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * From Android 12 on, talking to Bluetooth devices needs the BLUETOOTH_CONNECT permission.
     */
    public static boolean isBluetoothConnectRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Keeping the player alive in the background means asking for a battery-optimisation
     * exemption, which exists from Android 6 on.
     */
    public static boolean isKeepAliveSupported() {
        return isMarshmallowOrLater();
    }

    /**
     * True where a player screen over the lock screen is restricted: MIUI needs a separate
     * permission for it, and Android 10+ blocks activity starts from the background.
     */
    public static boolean isLockScreenLimited() {
        return RomUtil.isMiui() || isAndroidQ();
    }

    /**
     * True when the device offers a virtualizer audio effect.
     */
    public static synchronized boolean isVirtualizerSupported() {
        // The result is cached after the first probe; the method is synchronized so two threads
        // never query at once and both see the same cached value.
        if (virtualizerSupported == null) {
            boolean found = false;
            try {
                // Any failure here, errors included, counts as unsupported and is cached too, so
                // the query is never retried.
                AudioEffect.Descriptor[] effects = AudioEffect.queryEffects();
                if (effects != null) {
                    for (AudioEffect.Descriptor effect : effects) {
                        // The match is on the effect type UUID, so any implementation of a
                        // virtualizer counts.
                        if (AudioEffect.EFFECT_TYPE_VIRTUALIZER.equals(effect.type)) {
                            found = true;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                found = false;
            }
            virtualizerSupported = found;
        }
        return virtualizerSupported;
    }
}
