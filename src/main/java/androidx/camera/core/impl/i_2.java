package androidx.camera.core.impl;

import android.content.DialogInterface;

/**
 * Runnable and dialog-button listener; kind selects the step: 4 binds the camera of a
 * CameraController, 5 uploads a class's progress, 6 starts the exam from the preview, 7 keeps an
 * online test's local copy current.
 */
public final class i_2 implements Runnable, DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public i_2(int kind, Object target) {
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
            case 4: // CameraController provider ready -- TODO area E
                break;
            case 5: // ClassroomActivity upload progress -- TODO area A
                break;
            case 6: // TestPreviewActivity proceed -- TODO area A
                break;
            case 7: // TestSession online local copy -- TODO area C
                break;
            default:
                break;
        }
    }
}
