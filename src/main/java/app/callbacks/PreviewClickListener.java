/*
 * Handles the buttons of the test preview screen: mode 0 reports leaving and closes it, and any
 * other mode starts the test. When the session asks for candidate snapshots, starting is gated on
 * camera and notification permissions and a front camera, then on a consent dialog. Otherwise the
 * exam screen opens at once.
 */
package app.callbacks;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.db.ops.DialogHelper;
import app.math.PermissionRequest;
import app.tasks.TaskRunner;
import com.gallatec.testcentreclient.act.ExamActivity;
import com.gallatec.testcentreclient.act.TestPreviewActivity;

public final class PreviewClickListener implements View.OnClickListener {
    public final int mode;
    public final TestPreviewActivity activity;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Tells the server the candidate left before the activity finishes.
                activity.notifyBackHome();
                activity.finish();
                return;
            default:
                // Both permissions must be granted; if either is missing, the whole set goes to
                // the system prompt.
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS};
                TaskRunner taskRunner = new TaskRunner(9, activity);
                PermissionRequest request = new PermissionRequest(activity, permissions, taskRunner);
                if (activity.sessionInfo.snapCandidate) {
                    boolean granted = true;
                    for (String permission : request.permissions) {
                        if (ContextCompat.checkSelfPermission(request.context, permission) != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                            // This dialog has an empty positive label and no action, so nothing
                            // here starts the test.
                            DialogHelper.showDialog(activity, "This test requires a front-facing camera. It appears your device does not have a functional camera. Fix that to commence the test.",
                                    "Start Test", "", null, "Close");
                            return;
                        } else {
                            // Consent is required: the test continues only through the Proceed
                            // action.
                            DialogHelper.showDialog(activity, "Your face will be captured at regular interval during the test. Click Proceed to consent to the terms of the test.",
                                    "Start Test", "Proceed", new androidx.camera.core.impl.DialogRunnable(6, activity), "Cancel");
                            return;
                        }
                    } else {
                        // The request is kept in the shared requesters list before the system
                        // prompt is shown with request code 721, and this click ends there.
                        PermissionRequest.requesters.add(request);
                        ActivityCompat.requestPermissions((Activity) request.context, request.permissions, 721);
                        return;
                    }
                } else {

                    // Finishing removes the preview from the back stack, so Back from the exam
                    // does not return to it.
                    activity.startActivity(new Intent(activity, ExamActivity.class));
                    activity.finish();
                    return;
                }

        }
    }

    public PreviewClickListener(TestPreviewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
