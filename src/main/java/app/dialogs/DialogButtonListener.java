package app.dialogs;

import android.content.DialogInterface;

/**
 * Dialog button listener that runs its task when the button is pressed.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Runnable task;
    public final int kind;

    public DialogButtonListener(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        task.run();
    }
}
