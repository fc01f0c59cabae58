package app.exam;

import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.tasks.TaskRunner;
import exam.Question;
import exam.QuestionSet;

/**
 * Quick view with one grid per subject. Only the current subject's grid shows, and the caption
 * counts the current subject's questions.
 */
public final class PerSubjectQuickView extends QuickViewBase {
    /** Number of per-subject quick views built. */
    public static int counter = 0;

    public final HashMap<String, ArrayList<NumberCircleView>> items = new HashMap<>();
    public final HashMap<String, LinearLayout> grids = new HashMap<>();
    public NumberCircleView focusedItem = null;

    public PerSubjectQuickView(TaskRunner host, HashMap<String, Integer> vector) {
        super(host, vector);
        counter++;
        for (String subject : session().subjectOrder) {
            ArrayList<NumberCircleView> tiles = new ArrayList<>();
            grids.put(subject, addSubjectGrid(subject, vector.get(subject), tiles, 1));
            items.put(subject, tiles);
        }
    }

    @Override
    public void setAnswerState(int questionIndex, String subject) {
        Question question = session().subjectMap.get(subject).questions.get(questionIndex - 1);
        items.get(subject).get(questionIndex - 1).setAttempted(question.isAttempted());
        updateCaption();
    }

    /**
     * Full refresh of one tile: attempted state, and the score band with the time spent when
     * showMarks is set.
     */
    @Override
    public void hideItem(String key, int index, Question question, boolean showMarks) {
        NumberCircleView tile = items.get(key).get(index - 1);
        tile.setAddMark(showMarks);
        tile.setScore((float) question.score());
        tile.setTimeSpent(question.time);
        tile.setAttempted(question.isAttempted());
        updateCaption();
    }

    @Override
    public void showItem(String key, int index, Question question, boolean showMarks) {
        hideItem(key, index, question, showMarks);
    }

    @Override
    public Pair<Integer, Integer> getSummary() {
        QuestionSet set = session().currentSubject();
        int attempted = 0;
        for (Question question : set.questions) {
            if (question.isAttempted()) attempted++;
        }
        return new Pair<>(attempted, set.questionCount());
    }

    /**
     * Shows the current subject's grid only and focuses its tile questionIndex (1-based).
     */
    @Override
    public void selectQuestion(int questionIndex) {
        String subject = session().currentSubject;
        for (String key : grids.keySet()) {
            grids.get(key).setVisibility(key.equals(subject) ? View.VISIBLE : View.GONE);
        }
        if (focusedItem != null) focusedItem.setIsFocused(false);
        focusedItem = items.get(subject).get(questionIndex - 1);
        focusedItem.setIsFocused(true);
        updateCaption();
    }
}
