/*
 * Dialog click handler whose kind chooses the action. Kind 0 starts deleting the ClassroomActivity
 * held as target in the background; any other kind clears the view field of a ResultSlipPresenter
 * target.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.calc.ResultSlipPresenter;
import app.db.ops.DialogHelper;
import app.tasks.TaskRunner;

import com.gallatec.testcentreclient.act.ClassroomActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            default:
                ResultSlipPresenter slip = (ResultSlipPresenter) target;
                slip.view = null;

                break;

            case 0:

                ClassroomActivity activity = (ClassroomActivity) target;
                // List item positions are 0 or more, so item 0 keeps the content files and any
                // later item also deletes them; button codes, which are negative, also keep them.
                boolean deleteContent = which > 0;

                // The progress dialog is shown before the task starts and is handed to it, and the
                // task's onStop dismisses it.
                AlertDialog dialog = DialogHelper.showProgress(activity);
                ClassDeleteTask task = new ClassDeleteTask(activity, deleteContent, dialog);

                TaskRunner runner = new TaskRunner(2, task);
                runner.execute();

                return;
        }
    }

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
