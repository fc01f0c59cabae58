/*
 * Callback contract with three hooks for pause, start and stop events.
 */
package app.math;

public interface LifecycleCallbacks {
    void onPause();

    void onStart();

    void onStop();
}
