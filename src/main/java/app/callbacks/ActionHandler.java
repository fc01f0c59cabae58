package app.callbacks;

import app.math.ResultCallback;

/**
 * Result callback that ignores obj for every kind. As a Runnable built with two targets, kind 7
 * opens the progress report of a ClassroomSubjectActivity, kind 8 is MainActivity's delayed
 * start-up step and kind 9 dismisses the progress dialog of the Client Settings request.
 */
public final class ActionHandler implements ResultCallback, Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onResult(Object obj) {
        // No result kind triggers any further work.
        switch (this.kind) {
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
        switch (this.kind) {
            case 7: { // ClassroomSubjectActivity progress report: once the current row is saved, sum
                // the subject's activity rows and test rows and show the report (ResultHandler 0)
                com.gallatec.testcentreclient.act.ClassroomSubjectActivity activity = (com.gallatec.testcentreclient.act.ClassroomSubjectActivity) this.first;
                app.classroom.LectureSession session = activity.navigator;
                java.util.ArrayList<String> codes = new java.util.ArrayList<>();
                for (exam.ContentItem item : session.selection.items) codes.add(item.getCode());
                new app.tasks.TaskRunner(2, new app.classroom.LectureSummaryLoader(session.classCode, codes, session.userId,
                        session.selection.items, session.tables, new app.classroom.CompletionStats[1],
                        new ResultHandler(0, new app.classroom.ReportBoxBuilder(session.selection.name), (android.app.Activity) this.second))).execute();
                return;
            }
            case 8: // MainActivity start-up step: a silent settings/update announces this device to
                // the server and brings back the business settings.
                new app.net.ApiClient().sendSigned("settings/update", new java.util.HashMap<>(),
                        new app.calc.SettingsUpdateCallback((android.content.Context) this.first, null, true));
                return;
            case 9: // InputDialogClickListener: the settings/update reply arrived, close the progress dialog
                ((android.app.AlertDialog) this.second).dismiss();
                return;
            default:
                return;
        }
    }

    public ActionHandler(int kind) {
        this.kind = kind;
        this.first = null;
        this.second = null;
    }

    public ActionHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
