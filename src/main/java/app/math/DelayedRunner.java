/*
 * Posts one wrapped task after a delay, but only while enabled.
 */
package app.math;

import android.os.Handler;

import app.tasks.HandlerTask;

public final class DelayedRunner {
    public int delay;
    public final Handler handler;
    public boolean enabled = false;
    public HandlerTask task = null;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Any pending post is removed first, so this runner queues at most one; a delay of zero or
        // less never reschedules.
        this.handler.removeCallbacks(task);
        if (this.enabled && delay > 0) {
            this.handler.postDelayed(task, delay);
        }
    }

    public DelayedRunner(Runnable runnable, int delay) {
        this.delay = delay;
        this.handler = new Handler();
        this.task = new HandlerTask(2, this, runnable);
    }
}
