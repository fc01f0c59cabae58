package app.exam;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import exam.ExamSession;
import exam.ExamSummary;

/**
 * What an exam screen needs from its host: session, settings, timer, snapshot and redraw.
 */
public interface ExamHost {
    void setQuestionListener(ExamSummary questionListener);

    ExamSession getTestState();

    Bitmap getSnapshot();

    AppCompatActivity getActivity2();

    TestSettings getSettings();

    void resetTimer();

    void refreshView();
}
