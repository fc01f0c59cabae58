package app.imageloader;

/**
 * One Runnable for many delayed or repeated steps; kind selects the step and target is the object
 * it works on.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: // NicePdfViewer update: render the pages again (after a gesture ends)
                ((com.zenvotro.nicev.NicePdfViewer) target).renderPages(true);
                break;
            case 2: { // ZoomController single-tap timeout: no second tap came, so it was a single tap
                touch.ZoomController zoom = (touch.ZoomController) target;
                if (zoom.awaitingDoubleTap) {
                    zoom.awaitingDoubleTap = false;
                    if (zoom.callback != null) zoom.callback.onTap(zoom.lastTapPoint.x, zoom.lastTapPoint.y);
                }
                break;
            }
            case 6: { // ClassroomSubjectActivity activity tables loaded: show the material viewer
                // (the test fragment is shown later, by StartTestClickListener) and report progress
                // with every heartbeat until onDestroy removes the entry
                com.gallatec.testcentreclient.act.ClassroomSubjectActivity activity = (com.gallatec.testcentreclient.act.ClassroomSubjectActivity) target;
                activity.viewerPanel = new app.classroom.LectureMaterialFragment();
                activity.contentFragment = new app.classroom.LectureFragment();
                activity.showFragment(activity.viewerPanel, "lc_mat");
                app.calc.PollingScheduler.getInstance().entries.put("lectures", new app.callbacks.UploadDataSupplier(0, this));
                break;
            }
            case 7: { // FullScreenVideoActivity progress, every 5 s while the activity lives
                com.gallatec.testcentreclient.act.FullScreenVideoActivity activity = (com.gallatec.testcentreclient.act.FullScreenVideoActivity) target;
                activity.recordProgress(false);
                activity.mainHandler.postDelayed(this, 5000);
                break;
            }
            case 8: { // MainActivity start-up and PollingScheduler callback after each server reply
                com.gallatec.testcentreclient.act.MainActivity activity = (com.gallatec.testcentreclient.act.MainActivity) target;
                // The toolbar item tells whether the last request reached the server; it is null
                // until the menu exists.
                if (activity.connectionStatusItem != null) {
                    activity.connectionStatusItem.setTitle(app.settings.AppSettings.connected ? "Connected" : "Disconnected");
                }
                // Fetches the business logo until it is loaded; TargetResultCallback kind 1 then refreshes
                // the home screen's logo and business name.
                app.settings.AppSettings.loadBusinessLogo(new app.callbacks.TargetResultCallback(1, activity));
                break;
            }
            case 9: { // PollingScheduler heartbeat: POST client/device/heartbeat (sendSigned) with
                // {<entry name>: that DataSupplier's map, ...}, after running the cache runnables
                app.calc.PollingScheduler scheduler = (app.calc.PollingScheduler) target;
                java.util.HashMap payload = new java.util.HashMap();
                for (Object name : scheduler.entries.keySet()) {
                    payload.put(name, ((app.math.DataSupplier) scheduler.entries.get(name)).getData());
                }
                for (Object cached : scheduler.cache.values()) {
                    ((Runnable) cached).run();
                }
                // No tick while the request is out; TargetResultCallback kind 2 re-enables the timer.
                scheduler.timer.setEnabled(false);
                new app.net.ApiClient().sendSigned("device/heartbeat", payload, new app.callbacks.TargetResultCallback(2, scheduler));
                break;
            }
            case 10: { // TestSession first snapshot: the camera's last frame becomes the candidate photo
                app.calc.TestSession session = (app.calc.TestSession) target;
                java.util.HashMap capture = new java.util.HashMap();
                session.attachCapture(capture);
                if (capture.containsKey("capture")) session.info.photo = (String) capture.get("capture");
                break;
            }
            case 11: { // ExplanationView speech finished: the voice button leaves its speaking state
                app.exam.ExplanationView view = (app.exam.ExplanationView) target;
                view.speaking = false;
                app.db.ops.DialogHelper.setSpeakingState(view.voiceButton, false);
                break;
            }
            case 12: { // MaterialViewer audio progress: read the player's elapsedTime every 5 s
                app.classroom.MaterialViewer viewer = (app.classroom.MaterialViewer) target;
                ((android.webkit.WebView) viewer.viewOrSaveButton).evaluateJavascript("elapsedTime", new app.classroom.PlaybackTimeCallback(viewer));
                ((android.os.Handler) viewer.extensionOrHandler).postDelayed(this, 5000);
                break;
            }
            case 13: // LectureFragment delayed start: restore and start the test screen
                ((app.classroom.LectureFragment) target).viewHolder.resume();
                break;
            case 14: { // DocumentMaterialViewer PDF page changed: the last visible page (1-based) is the
                // page, the furthest page reached gives the completion
                app.classroom.DocumentMaterialViewer viewer = (app.classroom.DocumentMaterialViewer) target;
                com.zenvotro.nicev.NicePdfViewer pdf = (com.zenvotro.nicev.NicePdfViewer) viewer.view;
                com.gallatec.testcentreclient.act.ClassroomSubjectActivity activity = (com.gallatec.testcentreclient.act.ClassroomSubjectActivity) viewer.source;
                app.classroom.PageProgress progress = activity.navigator.loadActivity();
                progress.page = pdf.lastVisiblePage + 1;
                progress.pageViewCount = Math.max(progress.pageViewCount, progress.page);
                activity.navigator.saveActivity(progress);
                activity.selectPage(progress.pageViewCount * 100 / pdf.pdfRenderer.getPageCount());
                break;
            }
            case 15: { // VideoMaterialViewer progress, every 10 s until reset
                app.classroom.VideoMaterialViewer viewer = (app.classroom.VideoMaterialViewer) target;
                viewer.updateProgress(false);
                viewer.handler.postDelayed(this, 10000);
                break;
            }
            default:
                break;
        }
    }
}
