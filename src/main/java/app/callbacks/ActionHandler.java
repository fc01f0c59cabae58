package app.callbacks;

import app.math.ResultCallback;

/**
 * Result callback that ignores obj for every f_kind. As a Runnable built with two targets, kind 7
 * opens the progress report of a ClassroomSubjectActivity, kind 8 is MainActivity's delayed
 * start-up step and kind 9 dismisses the progress dialog of the Client Settings request.
 */
public final class ActionHandler implements ResultCallback, Runnable {
    public final int f_kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onResult(Object obj) {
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

    @Override
    public final void run() {
        switch (this.f_kind) {
            case 7: // ClassroomSubjectActivity progress report -- TODO area B
                return;
            case 8: // MainActivity start-up step -- TODO area A
                return;
            case 9: // DialogClickListener2 progress dialog -- TODO area A
                return;
            default:
                return;
        }
    }

    public ActionHandler(int i) {
        this.f_kind = i;
        this.first = null;
        this.second = null;
    }

    public ActionHandler(int kind, Object first, Object second) {
        this.f_kind = kind;
        this.first = first;
        this.second = second;
    }
}
