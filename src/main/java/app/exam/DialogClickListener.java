/*
 * Handles the exam's confirmation-dialog buttons for the given ExamHandler; the which argument is
 * ignored, so only action decides what happens.
 */
package app.exam;

import android.content.DialogInterface;

import app.math.DelayedRunner;

/**
 * Action 0 stops the countdown and closes the exam; any other action submits.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ExamHandler owner;

    public DialogClickListener(ExamHandler owner, int action) { this.action = action; this.owner = owner; }

    @Override public final void onClick(DialogInterface dialog, int which) {
        ExamHandler eh = owner;
        switch (action) {
            case 0:
                DelayedRunner delayedRunner = eh.countdown;
                // The countdown may be null, so it is disabled only when present, before the host
                // closes the exam.
                if (delayedRunner != null) delayedRunner.setEnabled(false);
                eh.host.closeExam();
                return;
            default: eh.submit();
        }
    }
}
