package app.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ScaleGestureDetector;

import app.math.LifecycleCallbacks;

import touch.GestureCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Kind 2 runs a LifecycleCallbacks task: onStart on the caller's thread, onPause on the background
 * thread, then onStop on the main thread. Tasks run one after another, in the order started.
 * Kind 1 is NiceTabView's gesture callback, kinds 8 and 9 the permission-result callbacks of
 * MainActivity and TestPreviewActivity, kind 10 the file store of a folder, kind 11 the background
 * save of a TestSession and kind 12 the exam context of an ExamHandler.
 */
public final class TaskRunner implements LifecycleCallbacks, GestureCallback {
    public static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    public final int kind;
    public final Object owner;

    public TaskRunner(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void execute() {
        final LifecycleCallbacks task = (LifecycleCallbacks) owner;
        final Handler main = new Handler(Looper.getMainLooper());
        task.onStart();
        BACKGROUND.execute(() -> {
            try {
                task.onPause();
            } catch (RuntimeException e) {
                Log.e("TaskRunner", "background step failed", e);
            }
            main.post(task::onStop);
        });
    }

    public final void start() {
        execute();
    }

    // LifecycleCallbacks (kind 11)
    @Override
    public final void onStart() {
        // TODO area C (kind 11, TestSession)
    }

    @Override
    public final void onPause() {
        // TODO area C (kind 11, TestSession: saveLocalCopy)
    }

    @Override
    public final void onStop() {
        // TODO area C (kind 11)
    }

    // GestureCallback (kind 1, NiceTabView) -- TODO area B
    @Override
    public final void onDrag(float dx, float dy) {
    }

    @Override
    public final void onDoubleTap() {
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onTap(float x, float y) {
    }

    @Override
    public final void onPress(float x, float y) {
    }

    @Override
    public final void onScaleChanged(ScaleGestureDetector detector) {
    }

    // Kinds 8 and 9: permission-result callback (app.math.ScanCallback) -- TODO area A
    // Kind 10: file store of a folder (has/hasEntry/contains, load/getEntry/get, put, remove) -- TODO area D
    // Kind 12: exam context of an ExamHandler (getActivity, saveAnswer, setAnswerState) -- TODO area C
}
