/*
 * Hosts a lecture test or study session inside the classroom subject activity, serving as the
 * ExamHost that ExamHandler builds its view against. It reaches the shared LectureSession through
 * the host cast to ClassroomSubjectActivity, so it works only inside that activity. Closing goes
 * back to the materials panel and re-enables the options menu. Saving a result asynchronously
 * looks up or creates the lecture test record for the current item, and study sessions skip this.
 * Destroying the view calls setStudyMode(false), which turns the countdown off.
 */
package app.classroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.callbacks.ResultHandler;
import app.callbacks.TargetResultCallback;
import app.calc.SpeechManager;
import app.exam.ExamHandler;
import app.exam.ExamHost;
import app.exam.TestSettings;
import app.imageloader.ActionRunnable;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.cqu.LectureTestAttribute;
import com.gallatec.testcentreclient.db.LectureTestTable;
import exam.ContentItem;
import exam.ExamSession;
import exam.ExamSummary;

public class LectureFragment extends Fragment implements ExamHost {
    /**
     * Set in onAttach; the casts to ClassroomSubjectActivity throughout assume the attached
     * context is that activity.
     */
    public ActivityHolder host;
    public ExamHandler viewHolder;
    /**
     * Both start null; saveResult calls lecture.isStudy(), so lecture must be assigned before a
     * result is saved.
     */
    public ExamSession lecture = null;
    public TestSettings settings = null;

    public final LectureSession getController() {
        return ((ClassroomSubjectActivity) host).navigator;
    }

    @Override
    public final TestSettings getSettings() {
        return settings;
    }

    @Override
    public final void closeExam() {
        // Steps in order: stop speech output, show the viewer panel under the tag "lc_mat",
        // rebuild the navigator's groups, then re-enable every options menu item.
        ClassroomSubjectActivity activity = (ClassroomSubjectActivity) host;
        SpeechManager.getInstance().stop();
        activity.showFragment(activity.viewerPanel, "lc_mat");
        activity.navigator.rebuildGroups();
        for (int i = 0; i < activity.optionsMenu.size(); i++) {
            activity.optionsMenu.getItem(i).setEnabled(true);
        }
    }

    @Override
    public final void refreshView() {

    }

    @Override
    public final Bitmap getSnapshot() {
        return null;
    }

    @Override
    public final void saveResult(ExamSummary summary) {
        if(lecture.isStudy()) {
            return;
        }

        LectureSession controller = getController();
        TargetResultCallback callback = new TargetResultCallback(8, this);
        ContentItem item = controller.selection.getCurrent();
        // Both flags start false and the same array is shared by the two ResultHandlers passed
        // below.
        Boolean[] flags = new Boolean[2];
        flags[1] = flags[0] = Boolean.FALSE;
        // The record is keyed by class code, candidate registration number, user id and the
        // currently selected content item.
        LectureTestTable.GetOrCreateAsync(controller.classCode, controller.candidate.Regno, controller.userId, item,
                new ResultHandler(2, summary, flags), new ResultHandler(3, callback, flags));
    }

    @Override
    public final AppCompatActivity getHostActivity() {
        return (AppCompatActivity) host;
    }

    @Override
    public final ExamSession getTestState() {
        return lecture;
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new ExamHandler(this, inflater, container);
        viewHolder.subjectTab.setVisibility(View.GONE);
        getController().selection.getCurrent();
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.chat_button_size);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.small_padding);
        RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(size, size);
        rel_btn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , RelativeLayout.TRUE);
        rel_btn.addRule ( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rel_btn.setMargins(0, 0, margin, margin);

        // Posts ActionRunnable kind 13 on the main looper 200 ms later, so it runs after the view
        // returned here has been created.
        Handler handler = new Handler(getActivity().getMainLooper());
        handler.postDelayed(new ActionRunnable(13, this), 200);

        return viewHolder.root;
    }

    public final void setStudyMode(boolean enabled) {
        LectureTestAttribute attribute = ((ClassroomSubjectActivity) host).navigator.selection.getCurrent().testAttribute;
        // selectPage(100) is called for study-mode or non-objective items whatever the enabled
        // argument is; only the countdown line depends on it.
        if (attribute.IsStudyMode() || !attribute.IsObjective) {
            ((ClassroomSubjectActivity) host).selectPage(100);
        }
        // Stops (false) or restarts the test's countdown.
        viewHolder.countdown.setEnabled(enabled);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context that is not an ActivityHolder fails at once with
        // ClassCastException.
        if (!(context instanceof ActivityHolder)) {
            throw new ClassCastException(context.toString() + " must implement the appropriate interface");
        }
        host = (ActivityHolder) context;

    }

    @Override
    public final void onDestroyView() {
        // Called before super so viewHolder and its countdown are still in place.
        setStudyMode(false);
        super.onDestroyView();
    }
}
