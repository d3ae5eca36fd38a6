/*
 * An immutable description of one permission request, built with the nested Builder and read by
 * PermissionHelper. The permission array is cloned when the Builder receives it and again on every
 * getPermissions call, so neither the caller's array nor a returned copy can change the stored
 * list. The rationale dialog builder is held by reference, not copied.
 */
package com.lb.library.permission;

import android.app.Activity;

import dialog.ConfirmDialog;

/**
 * A runtime permission request: the screen, the request code its result comes back with, the
 * permissions, and an optional dialog explaining why they are needed.
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final ConfirmDialog.ConfirmDialogBuilder rationaleDialog;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.rationaleDialog = builder.rationaleDialog;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // Each call returns a fresh copy that callers may change freely.
        return permissions.clone();
    }

    public ConfirmDialog.ConfirmDialogBuilder getRationaleDialog() {
        return rationaleDialog;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private ConfirmDialog.ConfirmDialogBuilder rationaleDialog;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            // clone throws NullPointerException if the varargs were given as an explicit null
            // array.
            this.permissions = permissions.clone();
        }

        /**
         * The dialog shown before asking again when the user has refused before; its positive
         * button asks.
         */
        public Builder setRationaleDialog(ConfirmDialog.ConfirmDialogBuilder rationaleDialog) {
            // Optional; when it is left null, PermissionHelper asks without explaining first.
            this.rationaleDialog = rationaleDialog;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
