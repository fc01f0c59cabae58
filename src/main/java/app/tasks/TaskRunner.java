package app.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.ScaleGestureDetector;

import androidx.appcompat.app.AppCompatActivity;

import app.cache.CacheEntry;
import app.calc.TestSession;
import app.exam.ExamHandler;
import exam.ExamSession;
import exam.QuestionSet;
import app.calc.FileUtil;
import app.callbacks.PreviewClickListener;
import app.math.PermissionRequest;
import app.math.LifecycleCallbacks;
import app.math.PermissionResultCallback;

import com.gallatec.testcentreclient.act.TestPreviewActivity;

import touch.GestureCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Kind 2 runs a LifecycleCallbacks task: onStart on the caller's thread, onPause on the background
 * thread, then onStop on the main thread. Tasks run one after another, in the order started.
 * Kind 1 is NiceTabView's gesture callback, kinds 8 and 9 the permission-result callbacks of
 * MainActivity and TestPreviewActivity, kind 10 the file store of a folder, kind 11 the background
 * save of a TestSession and kind 12 the exam context of an ExamHandler.
 */
public final class TaskRunner implements LifecycleCallbacks, GestureCallback, PermissionResultCallback {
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
        // Kind 11 has nothing to do before the background step.
    }

    @Override
    public final void onPause() {
        // Kind 11: write the session's local copy off the main thread.
        ((TestSession) owner).saveLocalCopy();
    }

    @Override
    public final void onStop() {
        // Kind 11 reports nothing once the copy is written.
    }

    // GestureCallback (kind 1, NiceTabView): drag scrolls the tabs, press highlights the tab under
    // the finger, tap selects it and tells the tab listener, release clears the highlight.
    @Override
    public final void onDrag(float dx, float dy) {
        com.zenvotro.nicev.NiceTabView tabView = (com.zenvotro.nicev.NiceTabView) owner;
        tabView.scrollOffset = Math.max(0, Math.min(tabView.scrollOffset - dx, tabView.contentWidth - tabView.getWidth()));
        tabView.invalidate();
    }

    @Override
    public final void onDoubleTap() {
    }

    @Override
    public final void onRelease() {
        com.zenvotro.nicev.NiceTabView tabView = (com.zenvotro.nicev.NiceTabView) owner;
        tabView.focusedTabIndex = -1;
        tabView.invalidate();
    }

    @Override
    public final void onTap(float x, float y) {
        com.zenvotro.nicev.NiceTabView tabView = (com.zenvotro.nicev.NiceTabView) owner;
        int index = tabView.tabIndexAt(x, y);
        if (index >= 0) {
            tabView.setCurrentTabIndex(index);
            if (tabView.tabListener != null) tabView.tabListener.onResult(index);
        }
    }

    @Override
    public final void onPress(float x, float y) {
        com.zenvotro.nicev.NiceTabView tabView = (com.zenvotro.nicev.NiceTabView) owner;
        tabView.focusedTabIndex = tabView.tabIndexAt(x, y);
        tabView.invalidate();
    }

    @Override
    public final void onScaleChanged(ScaleGestureDetector detector) {
    }

    // PermissionResultCallback (kinds 8 and 9): the permission request of state has been answered, so it leaves
    // the pending list. Kind 9 goes on with the preview's Start once every permission is granted;
    // kind 8 (MainActivity's start-up request) needs nothing more.
    @Override
    public final void onPermissionResult(PermissionRequest state) {
        PermissionRequest.requesters.remove(state);
        switch (kind) {
            case 9:
                if (state.grantedPermissions.containsAll(Arrays.asList(state.permissions))) {
                    new PreviewClickListener((TestPreviewActivity) owner, 1).onClick(null);
                }
                break;
            default:
                break;
        }
    }

    // Kind 10: file store of a folder; owner is the folder path and each entry is the file
    // <owner>/<key>.txt holding a CacheEntry's text.
    public final boolean has(String key) {
        return new File((String) owner, key + ".txt").exists();
    }

    public final boolean hasEntry(String key) { return has(key); }

    public final boolean contains(String key) { return has(key); }

    /**
     * The entry stored under key. A missing or unreadable file gives an entry whose value is null.
     */
    public final CacheEntry load(String key) {
        CacheEntry entry = new CacheEntry(null, key);
        File file = new File((String) owner, key + ".txt");
        if (file.exists()) try {
            entry.parse(FileUtil.readFileText(file));
        } catch (Exception ignored) {
        }
        return entry;
    }

    public final CacheEntry getEntry(String key) { return load(key); }

    public final CacheEntry get(String key) { return load(key); }

    // Writes the entry to <owner>/<entry.key>.txt, replacing any earlier one.
    public final void put(CacheEntry entry) {
        try (FileOutputStream out = new FileOutputStream(new File((String) owner, entry.key + ".txt"))) {
            out.write(entry.serialize().getBytes());
        } catch (IOException e) {
            Log.e("TaskRunner", "cache write failed", e);
        }
    }

    public final void remove(String key) {
        new File((String) owner, key + ".txt").delete();
    }

    // Kind 12: exam context of an ExamHandler; owner is the handler.
    public final AppCompatActivity getActivity() {
        return ((ExamHandler) owner).host.getHostActivity();
    }

    /**
     * Stores answer as the current question's answer and refreshes its quick-view tile and the
     * attempted/total caption. Ignored until the handler has finished resume().
     */
    public final void saveAnswer(String answer) {
        ExamHandler handler = (ExamHandler) owner;
        if (!handler.loaded) return;
        QuestionSet set = handler.host.getTestState().currentSubject();
        set.currentQuestion().userAnswer = answer;
        handler.attemptTracker.setAnswerState(set.currentIndex + 1, set.subject);
        Pair solved = handler.attemptTracker.getSummary();
        handler.quickViewButton.setText(solved.first + "/" + solved.second);
    }

    /**
     * Goes to question questionNo (1-based) of subject, moving the subject tab with it.
     */
    public final void setAnswerState(int questionNo, String subject) {
        ExamHandler handler = (ExamHandler) owner;
        ExamSession exam = handler.host.getTestState();
        exam.currentSubject = subject;
        exam.currentSubject().currentIndex = questionNo - 1;
        handler.subjectTab.setCurrentTabIndex(subject);
        handler.saveCurrentAnswer();
    }
}
