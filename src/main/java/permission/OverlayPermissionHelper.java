/*
 * Tracks one pending overlay request in a static field. requestPermission records its code before
 * leaving for the settings screen. checkPermission, called by the screen on return with the same
 * code, clears it and reports a fresh hasPermission check. A newer request overwrites the older
 * code, so only the last one is reported.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import util.AppDebug;

/**
 * The "draw over other apps" permission (desktop and status-bar lyrics). The request opens the
 * system settings screen; the screen that asked checks the outcome with the same request code
 * when the user comes back (onResume / onRestart / onRefresh).
 */
public final class OverlayPermissionHelper {

    /** Request code of the request the user is away for, or 0. */
    private static int pendingRequestCode;

    private OverlayPermissionHelper() {
    }

    public static boolean hasPermission(Context context) {
        // Before Android M the permission needs no runtime grant, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Shows {@code tip}, then opens the system overlay-permission screen for this app and
     * remembers {@code requestCode}. Without the need to ask, nothing happens.
     */
    public static void requestPermission(Activity activity, String tip, int requestCode) {
        if (hasPermission(activity)) {
            return;
        }
        if (tip != null && !tip.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
        }
        // Recorded before the screen opens; a request code of 0 would be indistinguishable from
        // "none pending".
        pendingRequestCode = requestCode;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppDebug.logError("OverlayPermissionHelper", e);
            // Falls back to the general overlay settings screen, without this app's package.
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), requestCode);
            } catch (Exception e2) {
                // Neither screen opened, so nothing is pending and a later check stays silent.
                pendingRequestCode = 0;
                AppDebug.logError("OverlayPermissionHelper", e2);
            }
        }
    }

    /**
     * When the request with {@code requestCode} is pending, clears it and tells
     * {@code callback} whether the permission is now granted; otherwise does nothing.
     */
    public static void checkPermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingRequestCode == 0 || pendingRequestCode != requestCode) {
            return;
        }
        pendingRequestCode = 0;
        callback.onResult(hasPermission(activity));
    }
}
