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
            case 1: // NicePdfViewer -- TODO area B
                break;
            case 2: // ZoomController single-tap timeout -- TODO area E
                break;
            case 6: // ClassroomSubjectActivity tables loaded -- TODO area B
                break;
            case 7: // FullScreenVideoActivity progress -- TODO area A
                break;
            case 8: // MainActivity startup / scheduler callback -- TODO area A
                break;
            case 9: // PollingScheduler heartbeat -- TODO area C
                break;
            case 10: // TestSession first snapshot -- TODO area C
                break;
            case 11: // ExplanationView speech finished -- TODO area C
                break;
            case 12: // MaterialViewer audio progress -- TODO area B
                break;
            case 13: // LectureFragment delayed start -- TODO area B
                break;
            case 14: // MaterialViewer2 PDF page changed -- TODO area B
                break;
            case 15: // VideoMaterialViewer progress -- TODO area B
                break;
            default:
                break;
        }
    }
}
