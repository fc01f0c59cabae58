package app.math;

/**
 * Told when the runtime-permission request recorded in an AppState has been answered.
 */
public interface PermissionResultCallback {
    void onPermissionResult(AppState state);
}
