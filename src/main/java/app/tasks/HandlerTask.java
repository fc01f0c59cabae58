package app.tasks;

/**
 * Runnable posted by a Handler; kind 2 is DelayedRunner's repeating tick.
 */
public final class HandlerTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Runnable action;

    public HandlerTask(int kind, Object owner, Runnable action) {
        this.kind = kind;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: { // DelayedRunner tick: run the action, then post the next tick while enabled
                app.math.DelayedRunner runner = (app.math.DelayedRunner) owner;
                action.run();
                // setEnabled drops any post the action made, so one tick stays pending.
                runner.setEnabled(runner.enabled);
                break;
            }
            default:
                break;
        }
    }
}
