/*
 * Quick view that puts the question grids of every subject in one sheet, in the session's
 * subjectOrder. Tile refreshes and answer marks go straight to the base class helpers. The summary
 * counts attempted questions across all subjects.
 */
package app.exam;

import android.util.Pair;

import java.util.HashMap;

import app.tasks.TaskRunner;
import exam.ExamSession;
import exam.Question;

/**
 * Quick view with the grids of all subjects in one sheet. The caption counts every question.
 */
public final class OverallQuickView extends QuickViewBase {
    public String selectedKey = "";

    public OverallQuickView(TaskRunner host, HashMap<String, Integer> questionCounts) {
        super(host, questionCounts);
        // Each subject's grid is built once here with 0 as the last argument, where the
        // per-subject view passes 1.
        for (String subject : session().subjectOrder) addSubjectGrid(subject, questionCounts.get(subject), 0);
    }

    @Override
    public void setAnswerState(int questionIndex, String subject) {
        markAttempted(questionIndex, subject);
    }

    @Override
    public void refreshItem(String key, int index, Question question, boolean showMarks) {
        refreshTile(key, index, question, showMarks);
    }

    @Override
    public void showItem(String key, int index, Question question, boolean showMarks) {
        // Showing a tile does the same work as refreshing it.
        refreshItem(key, index, question, showMarks);
    }

    @Override
    public Pair<Integer, Integer> getSummary() {
        ExamSession exam = session();
        int attempted = 0;
        int total = 0;
        // Subjects are walked in subjectOrder. For example, subjects of 3 and 2 questions with 1
        // and 2 attempted give (3, 5).
        for (String key : exam.subjectOrder) {
            for (Question question : exam.subjectMap.get(key).questions) {
                if (question.isAttempted()) attempted++;
                total++;
            }
        }
        return new Pair<>(attempted, total);
    }

    /**
     * Focuses tile questionIndex (1-based) of the current subject.
     */
    @Override
    public void selectQuestion(int questionIndex) {
        // Records which subject the focused tile belongs to.
        selectedKey = session().currentSubject;
        focus(selectedKey, questionIndex);
    }
}
