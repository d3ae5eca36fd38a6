/*
 * Checks and requests runtime permissions for a PermissionRequest. requestPermissions returns
 * early when the activity is missing or finishing, or when every permission is already granted.
 * When a rationale builder is set and the platform says a rationale should be shown for any of the
 * permissions, it fills in default button texts and listeners and shows a ConfirmDialog whose
 * positive button makes the platform request. Otherwise it asks the platform straight away.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import audio.player.music.equalizer.musicplayer.R;

import dialog.ConfirmDialog;

/**
 * Runtime permissions through the platform API. The result arrives in the requesting activity's
 * onRequestPermissionsResult with the request code.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission that is not granted; an empty list yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet granted. When the user refused before and the request has
     * a rationale dialog, that dialog is shown first and its positive button asks.
     */
    public static void requestPermissions(PermissionRequest request) {
        final Activity activity = request.getActivity();
        final String[] permissions = request.getPermissions();
        // Once one permission is missing, the whole array from the request is passed to the
        // platform, including any that are already granted.
        if (activity == null || activity.isFinishing() || hasPermissions(activity, permissions)) {
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder rationale = request.getRationaleDialog();
        if (rationale != null && shouldShowRationale(activity, permissions)) {
            // These writes change the caller's builder object, so the default texts and listeners
            // stay on it for later uses.
            if (rationale.positiveText == null) {
                rationale.positiveText = activity.getString(R.string.confirm);
            }
            if (rationale.negativeText == null) {
                rationale.negativeText = activity.getString(R.string.cancel);
            }
            // The positive listener is always replaced, so one set by the caller is dropped, while
            // a negative listener the caller gave is kept.
            rationale.positiveListener = (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
            };
            if (rationale.negativeListener == null) {
                rationale.negativeListener = (dialog, which) -> dialog.dismiss();
            }
            ConfirmDialog.show(activity, rationale);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
        }
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // True as soon as any permission needs a rationale. The platform answers false both before
        // the first request and after the user chose not to be asked again, so in those cases the
        // request goes straight out.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
