/*
 * One-method callback that checkPermission calls with the result of a fresh grant check.
 */
package permission;

/**
 * Receives whether a requested permission is granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
