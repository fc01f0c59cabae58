package app.tasks;

/**
 * Runnable posted by a Handler; kind 2 is DelayedRunner's repeating tick. -- TODO area E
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
    }
}
