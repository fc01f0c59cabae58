/*
 * Click listener that either runs the activity's back handling (kind 0) or finishes the activity
 * (any other kind), so one class can serve two buttons.
 */
package app.callbacks;

import android.view.View;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

public final class BackOrFinishListener implements View.OnClickListener {

    public final int kind;
    public final ClassroomSubjectActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: // go back activity
                activity.onBackPressed();

                break;

            default:

                // Any kind other than 0 calls finish() directly and does not go through
                // onBackPressed.
                activity.finish();
                break;
        }
    }

    // Constructor
    public BackOrFinishListener(ClassroomSubjectActivity activity, int kind) {

        this.kind = kind;
        this.activity = activity;
    }
}
