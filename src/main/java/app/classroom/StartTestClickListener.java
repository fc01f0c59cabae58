/*
 * Handles the start button of a lecture test inside ClassroomSubjectActivity, which holder.source
 * must be. With action 0 it starts a background load of the navigator's current content item
 * through TaskRunner and AsyncLoadTask, handing a TargetResultCallback that refers back to this
 * listener. Any other action builds an ExamSession from the current lecture item's test attribute
 * and question bank. It then saves the lecture session state, gives the session and a TestSettings
 * to the content fragment, shows that fragment under the tag "test", and disables the options
 * menu. If any lookup along the way fails, an error dialog appears instead.
 */
package app.classroom;

import android.view.View;

import app.background.AsyncLoadTask;
import app.callbacks.TargetResultCallback;
import app.db.ops.DialogHelper;
import app.exam.TestSettings;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.cqu.LectureTestAttribute;
import exam.ContentConfig;
import exam.ContentItem;
import exam.ExamSection;
import exam.ExamSession;
import exam.LectureItem;
import exam.QuestionBank;
import exam.QuestionSet;
import app.tasks.TaskRunner;
import util.CommonUtils;

import java.util.ArrayList;

public final class StartTestClickListener implements View.OnClickListener {

    public final LectureTestViewer holder;
    /**
     * A value of 0 selects the background load; every other value starts the test straight away.
     */
    public final int action;

    public StartTestClickListener(LectureTestViewer holder, int nextAction) {
        action = nextAction;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {

        if (action == 0)
        {
            // Throws ClassCastException if holder.source is not a ClassroomSubjectActivity.
            LectureSession navigator = ((ClassroomSubjectActivity)
                    holder.source).navigator;
            ContentItem contentItem = navigator.selection.getCurrent();
            TargetResultCallback resultCallback2 = new TargetResultCallback(9, this);
            if (contentItem == null)
            {
                contentItem = navigator.selection.getCurrent();
            }
            new TaskRunner(2, new AsyncLoadTask(
                    navigator,
                    contentItem,
                    new ExamSession[1],
                    resultCallback2,
                    3)).execute();
            // For action 0 the method ends once the load is started, so the direct start path
            // below never runs in the same click.
            return;
        }

        ClassroomSubjectActivity activity = (ClassroomSubjectActivity)
                holder.source;
        ContentConfig contentConfig = activity.contentConfig;
        LectureItem lecture = contentConfig.learnContent.currentItem();
        // A missing current lecture or item leaves attribute null, and the click then ends in the
        // error dialog.
        ContentItem contentItem = (lecture == null)? null : lecture.getCurrentItem();
        LectureTestAttribute attribute = (contentItem == null)? null : contentItem.testAttribute;

        QuestionBank questionBank = null;

        // Objective tests draw from objectivePart and all others from theoryPart. A missing bank
        // or no current test leaves questionBank null, which ends in the error dialog.
        if (attribute != null && attribute.IsObjective)
        {
            QuestionBank objectivePart = contentConfig.objectivePart;
            if (objectivePart != null)
            {
                questionBank = objectivePart;
            }
        }
        else if (attribute != null)
        {
            QuestionBank theoryPart = contentConfig.theoryPart;
            if (theoryPart != null)
            {
                questionBank = theoryPart;
            }
        }

        ExamSection examSection = null;
        if (questionBank != null)
        {
            // attribute is non-null here, because questionBank is assigned only in branches that
            // checked it.
            examSection = questionBank.findSubject(attribute.Subject);
        }

        // Set to true only when the test actually starts; if it stays false the error dialog is
        // shown.
        boolean messageShown = false;
        if (examSection != null)
        {
            // The attribute's Season must be one of the section's subsets, otherwise no session is
            // built.
            if (CommonUtils.containsSeason(examSection.subsets, attribute.Season))
            {
                messageShown = true;
                examSection.subjectOverride = attribute.Season;
                int duration = attribute.Duration;
                boolean hadRandomizeQuestion = attribute.ShuffleQuestion;
                boolean hadRandomizeOptions = attribute.ShuffleOption;
                boolean excludeRemarks = false;

                String question = attribute.QuestionNumber;
                // matches() needs the whole string to be an optional minus and digits, so "12"
                // gives 12, "-3" gives -3, and "" or "12a" gives 0; a digit string beyond int
                // range makes parseInt throw NumberFormatException.
                int questionNumber = question.matches("-?\\d+?") ?
                        Integer.parseInt(question) : 0;

                // A value of 0, which includes any non-numeric text, turns on excludeRemarks for
                // the question set.
                if (questionNumber == 0)
                {
                    excludeRemarks = true;
                }

                ArrayList<QuestionSet> questionSetArrayList = new ArrayList<>();
                questionSetArrayList.add(new QuestionSet(examSection,
                        hadRandomizeQuestion, hadRandomizeOptions, excludeRemarks));

                ExamSession examSession = new ExamSession(
                        questionSetArrayList, duration, attribute.Mode, contentItem.getTitle());
                examSession.passMark = attribute.PassMark;
                LectureSession lectureSession = activity.navigator;
                examSession.userName = lectureSession.candidate.Name;

                TestSettings testSettings = new TestSettings();
                testSettings.mode = attribute.Mode;
                testSettings.obtainableMark = attribute.ObtainableMark;
                testSettings.allowLogout = true;
                testSettings.fullScreen = false;
                testSettings.includeUserColumn = false;

                // The lecture session is saved before its fragment is swapped for the test.
                lectureSession.saveState();
                LectureFragment lectureFragment = activity.contentFragment;
                lectureFragment.lecture = examSession;
                lectureFragment.settings = testSettings;
                activity.showFragment(lectureFragment, "test");

                // Every options menu item is disabled while the test fragment is shown.
                for (int i = 0; i < activity.optionsMenu.size(); i++)
                {
                    activity.optionsMenu.getItem(i).setEnabled(false);
                }
            }
        }

        if (!messageShown)
        {
            // Reached when the attribute, question bank, subject or season is missing.
            DialogHelper.showMessage(activity,
                    "Oops! The test data is invalid. Please report this error to customer support team.",
                    "Start Test",
                    "Okay",
                    null,
                    "");
        }
    }
}
