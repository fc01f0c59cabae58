package app.exam;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import app.tasks.TaskRunner;
import exam.ExamSession;
import exam.Question;

/**
 * Quick view with the grids of all subjects in one sheet. The caption counts every question.
 */
public final class OverallQuickView extends QuickViewBase {
    public final HashMap<String, ArrayList<NumberCircleView>> items = new HashMap<>();
    public String selectedKey = "";
    public NumberCircleView focusedItem = null;

    public OverallQuickView(TaskRunner host, HashMap<String, Integer> vector) {
        super(host, vector);
        for (String subject : session().subjectOrder) {
            ArrayList<NumberCircleView> tiles = new ArrayList<>();
            addSubjectGrid(subject, vector.get(subject), tiles, 0);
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
        ExamSession exam = session();
        int attempted = 0;
        int total = 0;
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
        selectedKey = session().currentSubject;
        if (focusedItem != null) focusedItem.setIsFocused(false);
        focusedItem = items.get(selectedKey).get(questionIndex - 1);
        focusedItem.setIsFocused(true);
    }
}
