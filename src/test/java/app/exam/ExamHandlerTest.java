/*
 * Robolectric tests of the exam screen. Each test logs in through LocalTestTest.sit, takes the
 * ExamActivity, drives its ExamHandler through Next and Previous, option clicks, tab touches and
 * the submit button, then reads results back from the ExamSession that the host's getTestState
 * returns. Timed behaviour is run by advancing the main looper clock with ShadowLooper, which
 * drives both the countdown and the minimum-time check before submitting. Dialogs, spoken text and
 * WebView HTML are read back through Robolectric shadows. The helpers at the end turn option
 * numbers, typed answers and key labels into clicks.
 */
package app.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ExamActivity;
import com.gallatec.testcentreclient.act.LocalTestTest;
import com.gallatec.testcentreclient.em.OptionRadioView;
import com.zenvotro.nicev.RoundIndicator;

import app.calc.PollingScheduler;
import app.calc.SpeechManager;
import exam.ExamSession;
import exam.Question;
import views.TabItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;

/**
 * The exam screen's jobs: ExamHandler in ExamActivity, reached through a Local Test login against
 * the LAN stand-in (stubs/data/local). LT-101: Mathematics (MTH-1..4) then English (ENG-1..3),
 * EACH SUBJECT 100, negative 0.25; LT-103: PASS mode, English first, 900 s, minimum 20 %,
 * OVERALL 50, negative 0.5, pass mark 60; LT-104: STUDY; LT-105: 60 s, OVERALL 100, negative 0.5.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamHandlerTest {
    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared so that each test's exam creates its own scheduler and
        // speech manager.
        PollingScheduler.instance = null;
        SpeechManager.instance = null;
        Harness.useStandIns();
    }

    @Test
    public void previousAndNextStepThroughAndAcrossSubjects() throws Exception {
        ExamHandler exam = sit("LT/24/0101").examLayout;
        assertEquals("Question 1/4", label(exam));
        assertEquals(View.INVISIBLE, exam.previousButton.getVisibility());
        // Three blank answers skip MTH-1 to MTH-3, and MTH-4 takes typed text. Next on that last
        // Mathematics question crosses into English.
        answers(exam, "", "", "", "12");
        assertEquals("English", session(exam).currentSubject);
        assertEquals("Question 1/3", label(exam));
        assertEquals(1, exam.subjectTab.currentTabIndex);
        answers(exam, "", "");
        assertEquals("Question 3/3", label(exam));
        assertEquals(View.INVISIBLE, exam.nextButton.getVisibility());
        // Three Previous clicks go from English 3 to 2 to 1, then cross back to the last
        // Mathematics question.
        for (int i = 0; i < 3; i++) exam.previousButton.performClick();
        // back on the last Mathematics question, with the answer typed there
        assertEquals("Question 4/4", label(exam));
        assertEquals(0, exam.subjectTab.currentTabIndex);
        assertEquals("12", exam.optionsView.shortAnswerInput.getText().toString());
        // Only MTH-4 was answered, so the Mathematics count reads 1/4.
        assertEquals("1/4", exam.quickViewButton.getText().toString());
    }

    @Test
    public void tappingASubjectTabSwitchesSubject() throws Exception {
        ExamActivity activity = sit("LT/24/0106");
        ExamHandler exam = activity.examLayout;
        // Mathematics is left on question 2. The tap back to tab 0 below shows each subject keeps
        // its own current question.
        exam.nextButton.performClick();
        // Tab bounds are read next, and they are set only once the screen has drawn.
        drawn(activity.getWindow().getDecorView());
        // a press that the system cancels leaves no tab highlighted
        RectF tab = ((TabItem) exam.subjectTab.tabs.get(1)).bounds;
        long now = SystemClock.uptimeMillis();
        exam.subjectTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tab.centerX(), tab.centerY(), 0));
        assertEquals(1, exam.subjectTab.focusedTabIndex);
        exam.subjectTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, tab.centerX(), tab.centerY(), 0));
        // -1 means no tab is highlighted.
        assertEquals(-1, exam.subjectTab.focusedTabIndex);
        tapTab(exam, 1);
        assertEquals("English", session(exam).currentSubject);
        assertEquals("Question 1/3", label(exam));
        assertEquals(1, exam.subjectTab.currentTabIndex);
        tapTab(exam, 0);
        assertEquals("Question 2/4", label(exam));
    }

    @Test
    public void quickViewShowsTheAttemptsAndJumpsToAQuestion() throws Exception {
        // PER SUBJECT (LT-101): the current subject's circles only
        ExamHandler exam = sit("LT/24/0107").examLayout;
        answer(exam, 2);
        exam.quickViewButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1/4", exam.quickViewButton.getText().toString());
        assertEquals("  Attempted: 1/4  ", exam.attemptTracker.attemptedBox.getText().toString());
        PerSubjectQuickView perSubject = (PerSubjectQuickView) exam.attemptTracker;
        // In per-subject mode, the grids of other subjects are hidden.
        assertEquals(View.GONE, perSubject.grids.get("English").getVisibility());
        assertTrue(perSubject.items.get("Mathematics").get(0).attempted);
        // Tapping the third circle jumps to question 3 and focuses its circle.
        perSubject.items.get("Mathematics").get(2).performClick();
        assertEquals("Question 3/4", label(exam));
        assertTrue(perSubject.items.get("Mathematics").get(2).isFocused);
        // OVERALL (LT-105): every question of the test
        exam = sit("LT/24/0109").examLayout;
        answer(exam, 2);
        exam.quickViewButton.performClick();
        // Seven questions in all: four Mathematics and three English.
        assertEquals("  Attempted: 1/7  ", exam.attemptTracker.attemptedBox.getText().toString());
        ((OverallQuickView) exam.attemptTracker).items.get("English").get(1).performClick();
        assertEquals("English", session(exam).currentSubject);
        assertEquals("Question 2/3", label(exam));
        assertEquals(1, exam.subjectTab.currentTabIndex);
    }

    @Test
    public void optionsKeepOneChoiceAndTypedAnswersAreSavedAsTyped() throws Exception {
        ExamHandler exam = sit("LT/24/0108").examLayout;
        exam.nextButton.performClick(); // MTH-2: five options
        answer(exam, 2);
        // Choosing option 3 clears option 2. The answer is kept as the option number in text form.
        answer(exam, 3);
        assertFalse(option(exam, 2).checked);
        assertEquals("3", current(exam).userAnswer);
        // Tapping the chosen option again clears it, so the answer becomes "0" and no longer
        // counts as attempted.
        answer(exam, 3); // unticked
        assertEquals("0", current(exam).userAnswer);
        assertEquals("0/4", exam.quickViewButton.getText().toString());
        answer(exam, 3);
        exam.nextButton.performClick(); // MTH-3: four options, none ticked
        // The fifth option row is hidden for a question with four options.
        assertEquals(View.GONE, exam.optionsView.options.get(4).root.getVisibility());
        assertFalse(option(exam, 3).checked);
        exam.nextButton.performClick(); // MTH-4: typed
        assertEquals(View.GONE, exam.optionsView.optionsContainer.getVisibility());
        exam.optionsView.shortAnswerInput.setText("12");
        assertEquals("12", current(exam).userAnswer);
        // MTH-2 and MTH-4 are now answered, giving 2/4.
        assertEquals("2/4", exam.quickViewButton.getText().toString());
    }

    @Test
    public void countdownTimesTheQuestionAndSubmitsAtZero() throws Exception {
        ExamActivity activity = sit("LT/24/0110"); // LT-105: 60 s
        ExamHandler exam = activity.examLayout;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 3 of 60 seconds, 57 remain, and the timer ring shows the remaining fraction,
        // 57/60.
        assertEquals("00:00:57", exam.timerView.getText().toString());
        assertEquals(57 / 60f, exam.timerView.completionLevel, 1e-6);
        // Seconds are charged to the question that is current while they pass: 3 to question 1
        // here.
        assertEquals(3, current(exam).time);
        answers(exam, "2");
        // After Next, question 2 takes the remaining 57 seconds, and time running out marks the
        // session done with no submit click.
        ShadowLooper.idleMainLooper(57, TimeUnit.SECONDS);
        assertEquals(57, current(exam).time);
        assertEquals("00:00:00", exam.timerView.getText().toString());
        assertTrue(session(exam).done);
        // OVERALL: 1 of 8 marks scaled to 100 gives 12.5, rounded to 13
        assertEquals(13.0, exam.result.totalScore, 0);
        // The maximum score for the OVERALL total.
        assertEquals(100.0, exam.result.scoreMark, 0);
        // EXAM mode: the host sends the answers and closes once the server has them
        Harness.await(activity::isFinishing);
    }

    @Test
    public void submitScalesEachSubjectLessTheNegativeMark() throws Exception {
        ExamActivity activity = sit("LT/24/0115"); // LT-101
        ExamHandler exam = activity.examLayout;
        // MTH-4 takes typed text, so its "" sets an empty answer rather than skipping.
        answers(exam, "2", "1", "2", "", "2");
        submit(exam);
        // Mathematics: 3 of 5 marks, less 0.25 for MTH-2, scaled to 100: 55; English: 1 of 3: 33
        assertEquals(55.0, exam.result.subjectStats.get("Mathematics").scoreMark, 0);
        assertEquals(33.0, exam.result.subjectStats.get("English").scoreMark, 0);
        // The total is the sum of the subject scores, 55 + 33. Its maximum is 200, two subjects at
        // 100 each.
        assertEquals(88.0, exam.result.totalScore, 0);
        assertEquals(200.0, exam.result.scoreMark, 0);
        // After an EXAM-mode submit, the session is not marked scored.
        assertFalse(session(exam).scored);
        Harness.await(activity::isFinishing);
    }

    @Test
    public void passModeRefusesAnEarlySubmitThenShowsTheResultSlip() throws Exception {
        ExamHandler exam = sit("LT/24/0104").examLayout;
        // With English first, the six answers cover ENG-1 to ENG-3 and MTH-1 to MTH-3 and leave
        // MTH-4 current. All the idle time below is charged to it, which gives the Mathematics
        // 00:03:00 row.
        answers(exam, "2", "2", "receive", "2", "1", "2");
        // 179 seconds is one short of the 3-minute minimum, so the submit is refused with 1 second
        // to go.
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        exam.submitButton.performClick();
        assertEquals("You are not allowed to submit until you have spent 3 minutes. You will be allowed to submit 1 second from now.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        submit(exam);
        // 6 of 8 marks is 75 %: passed. OVERALL 50: English 3 -> 18.75 -> 19, Mathematics 3 less 0.5 -> 15.625 -> 16
        assertTrue(session(exam).hasPassed());
        AlertDialog slip = ShadowAlertDialog.getLatestAlertDialog();
        // The slip shows the OVERALL total as a percentage: 35 of 50 is 70%.
        assertEquals("70%", ((RoundIndicator) slip.findViewById(R.id.score_view)).getText().toString());
        assertEquals("03:00", ((RoundIndicator) slip.findViewById(R.id.time_spent_view)).getText().toString());
        String html = html((WebView) ((ViewGroup) slip.findViewById(R.id.detail_container)).getChildAt(0));
        assertTrue(html, html.contains("<td>Jide Ali</td>") && html.contains("<td>English, Mathematics</td>"));
        assertTrue(html, html.contains("<tr><td>English</td><td>19</td><td>00:00:00</td></tr><tr><td>Mathematics</td><td>16</td><td>00:03:00</td></tr>"));
        assertTrue(html, html.contains("<td>Aggregate</td><td>Total: 35/50</td><td>Total: 3 minutes</td>"));
        WebView topics = slip.findViewById(R.id.topic_webview);
        // Topics are shown for the first subject in the spinner, English, and selection 1 switches
        // them to Mathematics.
        assertTrue(html(topics).contains("<tr><td>1</td><td>Vocabulary</td><td>1 / 1</td><td>1</td></tr>"));
        ((Spinner) slip.findViewById(R.id.topic_subjects_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertTrue(html(topics), html(topics).contains("<tr><td>1</td><td>Geometry</td><td>2 / 2</td><td>1</td></tr>"
                + "<tr><td>2</td><td>Arithmetic</td><td>1 / 2</td><td>2</td></tr><tr><td>3</td><td>Algebra</td><td>0 / 1</td><td>1</td></tr>"));
    }

    @Test
    public void belowThePassMarkThereIsNoSlipAndSubmitIsDisabled() throws Exception {
        ExamHandler exam = sit("LT/24/0103").examLayout;
        // 4 of 8 marks is 50 %, below the pass mark of 60.
        answers(exam, "2", "2", "receive", "2"); // 4 of 8 marks: 50 %
        // 180 seconds meets the minimum, so the submit is accepted.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        submit(exam);
        assertFalse(session(exam).hasPassed());
        assertFalse(session(exam).scored);
        // The latest dialog is still the confirmation, so no result slip opened.
        assertEquals("Do you really want to submit and end this exam?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(exam.submitButton.isEnabled());
        assertEquals(View.GONE, exam.explanationView.layout.getVisibility());
    }

    @Test
    public void afterPassingTheScreenShowsMarksSolutionsAndTimes() throws Exception {
        ExamHandler exam = sit("LT/24/0111").examLayout;
        answers(exam, "2", "2", "receive", "2", "1", "2");
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        submit(exam);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        exam.previousButton.performClick();
        // Starting from MTH-4, where the six answers left the exam, two Previous clicks reach
        // MTH-2.
        exam.previousButton.performClick(); // MTH-2: option 1 chosen, 3 right
        // Both the chosen wrong option and the right one are marked, and isCorrect tells them
        // apart. Other options stay unmarked and disabled.
        assertTrue(option(exam, 1).addMark && !option(exam, 1).isCorrect);
        assertTrue(option(exam, 3).addMark && option(exam, 3).isCorrect);
        assertFalse(option(exam, 2).addMark || option(exam, 2).isEnabled());
        assertEquals(View.VISIBLE, exam.explanationView.layout.getVisibility());
        assertEquals("2x = 11 &minus; 3 = 8, so x = 8 &divide; 2 = 4.", html(exam.explanationView.webView));
        NumberCircleView mth3 = ((PerSubjectQuickView) exam.attemptTracker).items.get("Mathematics").get(2);
        NumberCircleView mth4 = ((PerSubjectQuickView) exam.attemptTracker).items.get("Mathematics").get(3);
        assertTrue(mth3.addMark);
        assertEquals(2.0f, mth3.score, 0);
        // MTH-4 was current during the 180 idle seconds.
        assertEquals(180, mth4.timeSpent);
        // Result shows the slip again, without asking
        assertEquals("Result", exam.submitButton.getText().toString());
        exam.submitButton.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.score_view) != null);
    }

    @Test
    public void studyModeShowsAndHidesTheSolutions() throws Exception {
        ExamHandler exam = sit("LT/24/0105").examLayout;
        // In STUDY mode the submit button toggles solutions and the countdown is off.
        assertEquals("Show", exam.submitButton.getText().toString());
        assertFalse(exam.countdown.enabled);
        answer(exam, 1); // wrong
        exam.submitButton.performClick();
        assertEquals("Hide", exam.submitButton.getText().toString());
        assertEquals(View.VISIBLE, exam.explanationView.layout.getVisibility());
        assertEquals("7 &times; 8 = 56.", html(exam.explanationView.webView));
        // Marks show only while solutions are visible; the second click below hides them and
        // clears the marks.
        assertTrue(option(exam, 1).addMark && !option(exam, 1).isCorrect);
        assertTrue(option(exam, 2).addMark && option(exam, 2).isCorrect);
        exam.submitButton.performClick();
        assertEquals("Show", exam.submitButton.getText().toString());
        assertEquals(View.GONE, exam.explanationView.layout.getVisibility());
        assertFalse(option(exam, 1).addMark);
    }

    @Test
    public void calculatorWorksOutWhatIsKeyedIn() throws Exception {
        ExamHandler exam = sit("LT/24/0113").examLayout;
        exam.calculator.performClick();
        View keys = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // C clears first, so earlier input does not carry into the sum.
        assertEquals("56", press(keys, "C 7 × 8 ="));
        assertEquals("7×8=56", ((TextView) keys.findViewById(R.id.upper_textview)).getText().toString());
        assertEquals("9", press(keys, "C 8 1 √"));
        // A second point within one number is ignored, so "1 . . 5" enters 1.5. ÷ binds tighter
        // than + and -, so 2 ÷ 4 is worked out before the sum.
        assertEquals("10", press(keys, "+ 1 . . 5 - 2 ÷ 4 =")); // 9 + 1.5 - 0.5
        assertEquals("5", press(keys, "C 5 + . =")); // a lone point counts for nothing
        assertEquals("0", press(keys, "C"));
    }

    @Test
    public void voiceReadsTheQuestionAndTheExplanation() throws Exception {
        ExamHandler exam = sit("LT/24/0112").examLayout; // LT-104, study
        // The speech engine the exam created, so the spoken text and stop state can be read back.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        exam.voiceButton.performClick();
        // Reads the question number, the question text and each option with its letter.
        assertEquals("Question 1. \nWhat is 7 × 8?\n Option A. 54\n Option B. 56\n Option C. 58\n Option D. 64", tts.getLastSpokenText());
        assertTrue(exam.speaking);
        exam.voiceButton.performClick(); // a second tap stops
        assertTrue(tts.isStopped());
        assertFalse(exam.speaking);
        // Option 2, 56, is the right answer, so the explanation below opens with a correct
        // message.
        answer(exam, 2);
        exam.submitButton.performClick(); // Show
        exam.explanationView.voiceButton.performClick();
        String spoken = tts.getLastSpokenText();
        // Only the start is checked against the list of correct messages, since any one of them
        // may be chosen.
        assertTrue(spoken, java.util.Arrays.stream(Question.correctMessages).anyMatch(spoken::startsWith) && spoken.endsWith(" 7 × 8 = 56."));
        assertTrue(exam.explanationView.speaking);
        ShadowLooper.idleMainLooper(); // the engine says it is done
        assertFalse(exam.explanationView.speaking);
    }

    @Test
    public void backAsksBeforeLoggingOutAndStopsTheCountdown() throws Exception {
        ExamActivity activity = sit("LT/24/0114");
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are about to log out. Do you want to go ahead?", shadowOf(ask).getMessage().toString());
        // Declining keeps the exam open, and two seconds then pass on its countdown.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Four seconds were idled in all, but only the two before logging out are counted, so the
        // countdown stopped on logout.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, session(activity.examLayout).usedTime);
    }

    // ---- the app's own steps

    /** Logs in through the Local Test tile and starts the test (no camera). */
    private static ExamActivity sit(String regno) throws Exception {
        // LocalTestTest.sit gives the activity controller; get() returns the started activity.
        return LocalTestTest.sit(regno).get();
    }

    /** Answers the questions from the current one on (an option number, typed text, or "" to skip), moving on with Next. */
    private static void answers(ExamHandler exam, String... given) {
        for (String answer : given) {
            // A typed question takes the text even when it is "", while a blank for a
            // multiple-choice question leaves it unticked. Every entry is followed by Next, so
            // after n entries the exam is n questions further on.
            if (!current(exam).isMultipleChoice()) exam.optionsView.shortAnswerInput.setText(answer);
            else if (!answer.isEmpty()) answer(exam, Integer.parseInt(answer));
            exam.nextButton.performClick();
        }
    }

    private static void answer(ExamHandler exam, int option) {
        option(exam, option).performClick();
    }

    private static OptionRadioView option(ExamHandler exam, int option) {
        // Callers number options from 1, and the list index is one less.
        return exam.optionsView.options.get(option - 1).optionRadio;
    }

    private static void submit(ExamHandler exam) {
        exam.submitButton.performClick();
        // Confirms through the dialog's positive button, then idles so the scoring work posted by
        // the submit runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen draws itself (the tab strip lays its tabs out when drawn). */
    private static void drawn(View root) {
        // Needs a laid-out root, because Bitmap.createBitmap rejects a zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tapTab(ExamHandler exam, int index) {
        RectF tab = ((TabItem) exam.subjectTab.tabs.get(index)).bounds;
        // Down and up at the tab's centre with the same timestamp, a tap the strip treats as a tab
        // selection.
        long now = SystemClock.uptimeMillis();
        exam.subjectTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tab.centerX(), tab.centerY(), 0));
        exam.subjectTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, tab.centerX(), tab.centerY(), 0));
    }

    private static String press(View keys, String presses) {
        // Keys are space-separated labels that Harness.find matches on the keypad. The lower text
        // view holds the current entry or result.
        for (String key : presses.split(" ")) Harness.find(keys, key).performClick();
        return ((TextView) keys.findViewById(R.id.lower_textview)).getText().toString();
    }

    private static ExamSession session(ExamHandler exam) {
        return exam.host.getTestState();
    }

    private static Question current(ExamHandler exam) {
        return session(exam).currentSubject().currentQuestion();
    }

    private static String label(ExamHandler exam) {
        return exam.questionNo.getText().toString();
    }

    /** The HTML last loaded into the WebView, without style attributes. */
    private static String html(WebView view) {
        // Style attributes are stripped, so the assertions compare markup and text only.
        return shadowOf(view).getLastLoadDataWithBaseURL().data.replaceAll(" style='[^']*'", "");
    }
}
