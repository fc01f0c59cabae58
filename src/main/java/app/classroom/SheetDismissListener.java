/*
 * Resumes the session timers when the topic menu sheet closes, balancing the pause taken when
 * showMenu opened it.
 */
package app.classroom;

import android.content.DialogInterface;

import util.CommonUtils;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

/**
 * restarts the timers when the dialog is dismissed
 */
public final class SheetDismissListener implements DialogInterface.OnDismissListener {

    public final LectureMaterialFragment fragment;

    public SheetDismissListener(LectureMaterialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Clearing the field marks the menu as closed; the next showMenu builds a fresh dialog.
        fragment.menuDialog = null;
        LectureSession session = ((ClassroomSubjectActivity) fragment.host).navigator;
        session.resumed = true;
        int now = (int) CommonUtils.currentSeconds();
        session.activeStart = now;
        // Same restart as onResume: active time starts from now, and total time starts only if it
        // was unset.
        if (session.timeSpentStart == 0) {
            session.timeSpentStart = now;
        }
    }
}
