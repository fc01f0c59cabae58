/*
 * Quick view with a separate grid per subject. It keeps each grid in a map so that selectQuestion
 * can show only the current subject's grid and hide the others. The summary covers the current
 * subject alone.
 */
package app.exam;

import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

import app.tasks.TaskRunner;
import exam.Question;
import exam.QuestionSet;

/**
 * Quick view with one grid per subject. Only the current subject's grid shows, and the caption
 * counts the current subject's questions.
 */
public final class PerSubjectQuickView extends QuickViewBase {
    /**
     * Subject key to that subject's grid, filled once in the constructor; selectQuestion toggles
     * visibility across these entries.
     */
    public final HashMap<String, LinearLayout> grids = new HashMap<>();

    public PerSubjectQuickView(TaskRunner host, HashMap<String, Integer> questionCounts) {
        super(host, questionCounts);
        // Every grid is stored so that it can be hidden or shown later.
        for (String subject : session().subjectOrder) grids.put(subject, addSubjectGrid(subject, questionCounts.get(subject), 1));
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
        QuestionSet set = session().currentSubject();
        int attempted = 0;
        for (Question question : set.questions) {
            if (question.isAttempted()) attempted++;
        }
        // The total comes from questionCount, not from the loop. For example, 4 attempted out of
        // 10 questions gives (4, 10).
        return new Pair<>(attempted, set.questionCount());
    }

    /**
     * Shows the current subject's grid only and focuses its tile questionIndex (1-based).
     */
    @Override
    public void selectQuestion(int questionIndex) {
        String subject = session().currentSubject;
        for (String key : grids.keySet()) {
            // GONE rather than INVISIBLE, so hidden grids take no space in the layout.
            grids.get(key).setVisibility(key.equals(subject) ? View.VISIBLE : View.GONE);
        }
        focus(subject, questionIndex);
        // The caption is refreshed after the grid switch so that it follows the newly current
        // subject.
        updateCaption();
    }
}
