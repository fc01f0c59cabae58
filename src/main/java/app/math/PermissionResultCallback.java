package app.math;

/**
 * Told when the runtime-permission request recorded in a PermissionRequest has been answered.
 */
public interface PermissionResultCallback {
    void onPermissionResult(PermissionRequest state);
}
