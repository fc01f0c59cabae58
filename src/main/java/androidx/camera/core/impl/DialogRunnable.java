package androidx.camera.core.impl;

import android.content.DialogInterface;

/**
 * Runnable and dialog-button listener; kind selects the step: 4 binds the camera of a
 * CameraController, 5 uploads a class's progress, 6 starts the exam from the preview, 7 keeps an
 * online test's local copy current.
 */
public final class DialogRunnable implements Runnable, DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        run();
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: { // CameraController provider ready: analyse the front camera's latest frame
                app.math.CameraController c = (app.math.CameraController) target;
                androidx.camera.lifecycle.ProcessCameraProvider provider;
                try {
                    provider = (androidx.camera.lifecycle.ProcessCameraProvider) c.cameraProviderFuture.get();
                } catch (java.util.concurrent.ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                c.imageAnalysis = new androidx.camera.core.ImageAnalysis.Builder()
                        .setTargetResolution(new android.util.Size(c.targetWidth, c.targetHeight))
                        .setBackpressureStrategy(androidx.camera.core.ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                c.imageAnalysis.setAnalyzer(java.util.concurrent.Executors.newSingleThreadExecutor(), new app.math.FrameAnalyzer(c));
                c.camera = provider.bindToLifecycle((androidx.lifecycle.LifecycleOwner) c.context,
                        androidx.camera.core.CameraSelector.DEFAULT_FRONT_CAMERA, c.imageAnalysis);
                break;
            }
            case 5: { // ClassroomActivity upload progress: collect the class's rows, then upload them
                com.gallatec.testcentreclient.act.ClassroomActivity activity = (com.gallatec.testcentreclient.act.ClassroomActivity) target;
                com.gallatec.testcentreclient.db.LectureActivityTable.GetUploadDataAsync(activity.classroomInfo, activity.classroomInfo.regNo,
                        new app.callbacks.ProgressUploadCallback(activity, "Upload Progress", 0));
                break;
            }
            case 6: { // TestPreviewActivity proceed: the candidate consented, the exam starts
                com.gallatec.testcentreclient.act.TestPreviewActivity activity = (com.gallatec.testcentreclient.act.TestPreviewActivity) target;
                activity.startActivity(new android.content.Intent(activity, com.gallatec.testcentreclient.act.ExamActivity.class));
                activity.finish();
                break;
            }
            case 7: // "online_test" poller entry: rewrite the online test's local copy with its progress
                ((app.calc.TestSession) target).saveLocalCopy();
                break;
            default:
                break;
        }
    }
}
