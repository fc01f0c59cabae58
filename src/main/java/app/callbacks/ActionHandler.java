package app.callbacks;

import app.math.ResultCallback;

/**
 * Result callback that ignores obj for every f_kind.
 */
public final class ActionHandler implements ResultCallback {
    public final int f_kind;

    @Override
    public final void accept(Object obj) {
        // No result kind triggers any further work.
        switch (this.f_kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }

    public ActionHandler(int i) {
        this.f_kind = i;
    }
}
