package app.callbacks;

import android.view.View;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

/**
 * Kind 0 routes through onBackPressed so the activity's own back handling runs; any other kind
 * finishes the activity directly.
 */
public final class BackOrFinishListener implements View.OnClickListener {

    public final int kind;
    public final ClassroomSubjectActivity activity;

    @Override
    public final void onClick(View view) {
        int n = kind;
        ClassroomSubjectActivity act = activity;

        switch (n) {
            case 0: // go back activity
                act.onBackPressed();

                break;

            default:

                act.finish();
                break;
        }
    }

    // Constructor
    public BackOrFinishListener(ClassroomSubjectActivity activity, int kind) {

        this.kind = kind;
        this.activity = activity;
    }
}
