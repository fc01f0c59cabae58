/*
 * Links exam UI code to its host: the session, settings and activity, a snapshot, saving the
 * result, refreshing and closing.
 */
package app.exam;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import exam.ExamSession;
import exam.ExamSummary;

public interface ExamHost {
    void saveResult(ExamSummary result);

    ExamSession getTestState();

    Bitmap getSnapshot();

    AppCompatActivity getHostActivity();

    TestSettings getSettings();

    void closeExam();

    void refreshView();
}
