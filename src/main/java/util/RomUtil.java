/*
 * Detects a vendor ROM by reading a system property reflectively through
 * android.os.SystemProperties, and falls back on the device maker reported by Build.
 */
package util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Identifies vendor ROMs.
 */
public final class RomUtil {

    private RomUtil() {
    }

    /**
     * True on Xiaomi's MIUI: its version property is set, or the maker is Xiaomi.
     */
    public static boolean isMiui() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        // The property is checked first and a non-empty value settles it; a null or empty value
        // leaves the decision to the maker comparison, which ignores case.
        return (version != null && !version.isEmpty()) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Any failure in finding or calling the method gives null, which isMiui treats the same as an
     * unset property.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            // get is a static method, so the receiver passed to invoke is null.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
