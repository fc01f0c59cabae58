package app.math;

import android.os.Handler;

import app.tasks.HandlerTask;

public final class DelayedRunner {
    public int f_delay;
    public final Handler f_handler;
    public boolean f_enabled = false;
    public HandlerTask f_task = null;

    public final void setEnabled(boolean enabled) {
        f_enabled = enabled;
        // Cancelling first keeps at most one post pending. A delay of 0 or less only cancels.
        this.f_handler.removeCallbacks(f_task);
        if (f_enabled && f_delay > 0) {
            this.f_handler.postDelayed(f_task, f_delay);
        }
    }

    public DelayedRunner(Runnable runnable, int i) {
        this.f_delay = i;
        // Handler() binds to the calling thread's Looper, so construct this on a Looper thread.
        this.f_handler = new Handler();
        this.f_task = new HandlerTask(2, this, runnable);
    }
}
