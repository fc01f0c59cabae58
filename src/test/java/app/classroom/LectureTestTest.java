/*
 * Takes the subject's two test materials through the exam screen and back. It checks the
 * information panel, the stored attempt rows, the choice of first and best attempt, result slips
 * and corrections. setUp clears shared statics, the progress file and saved corrections, then
 * reuses ClassroomSubjectTest's download and open steps. open moves to a material and waits in
 * shown. sit calls take, enters answers, idles the clock for the time spent, submits, confirms,
 * and returns through back, which confirms the log-out dialog and waits for the panel again.
 */
package app.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;
import com.zenvotro.nicev.RoundIndicator;

import app.calc.PollingScheduler;
import app.calc.SpeechManager;
import app.db.ops.DialogHelper;
import app.exam.ExamHandler;
import app.settings.AppSettings;
import app.tasks.TaskRunner;
import exam.ContentItem;
import util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.VirtualClass;

/**
 * The lecture-test jobs, from the test materials of Cell Biology in the subject classroom, against
 * the LAN stand-in (stubs/data/class/BIO101): cb-08 Cell Quiz (objective, PASS mode, pass mark 50,
 * 300 s, answers 2, 2, 1) and cb-09 Cell Essay (theory, PRACTICE mode, "mitosis", "the cell").
 */
@RunWith(RobolectricTestRunner.class)
public class LectureTestTest {
    /**
     * The same lecture code as in ClassroomSubjectTest, used by row() and by the saved-state key.
     */
    static final String CLASS = "vc-1001bio101";
    ClassroomSubjectActivity activity;

    @Before
    public void setUp() throws Exception {
        VirtualClassTest.clearStatics();
        PollingScheduler.instance = null;
        SpeechManager.instance = null;
        VirtualClass.PROGRESS.delete();
        Harness.useStandIns();
        // Saved corrections from earlier tests are removed, so a correction file's presence or
        // absence comes from this test alone.
        for (File old : new File(AppSettings.correctionFolder).listFiles()) old.delete();
        activity = ClassroomSubjectTest.open(ClassroomSubjectTest.downloaded()).get();
    }

    /** Next until the material is current; waits for its test panel. */
    LectureTestViewer open(String code) throws Exception {
        while (!current().code.equals(code)) activity.viewerPanel.nextButton.performClick();
        // Each Next click moves one material, and shown then waits for the panel.
        return shown();
    }

    /** The test panel once its note (set from the test table) is there. */
    LectureTestViewer shown() throws Exception {
        // The note is filled from the test table later, so the wait needs both the test viewer and
        // non-empty note text.
        Harness.await(() -> activity.viewerPanel.currentViewer instanceof LectureTestViewer
                && ((LectureTestViewer) activity.viewerPanel.currentViewer).noteView.getText().length() > 0);
        return (LectureTestViewer) activity.viewerPanel.currentViewer;
    }

    ContentItem current() {
        return activity.navigator.selection.current();
    }

    List<String> texts() {
        return Harness.texts(activity.viewerPanel.viewerContainer);
    }

    /** Take Test; the exam screen resumes 200 ms after its view is made. */
    ExamHandler take() {
        activity.findViewById(R.id.take_test_button).performClick();
        // 300 ms of looper time passes the 200 ms delay before the exam screen resumes, so its
        // view holder is ready when returned.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity.contentFragment.viewHolder;
    }

    /** Takes the test: answers (an option number or typed text), seconds on the last question, submit, back to the panel. */
    LectureTestViewer sit(int seconds, String... answers) throws Exception {
        ExamHandler exam = take();
        // An answer is a 1-based option number when the options are visible, otherwise typed text.
        // Next is clicked between answers but not after the last, so the exam stays on the last
        // question.
        for (int i = 0; i < answers.length; i++) {
            if (exam.optionsView.optionsContainer.getVisibility() == View.VISIBLE)
                exam.optionsView.options.get(Integer.parseInt(answers[i]) - 1).optionRadio.performClick();
            else exam.optionsView.shortAnswerInput.setText(answers[i]);
            if (i < answers.length - 1) exam.nextButton.performClick();
        }
        // Idling by seconds sets the time spent: sit(40, ...) records 40 seconds.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        exam.submitButton.performClick();
        // Submit asks for confirmation, and its positive button submits.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return back();
    }

    /** Back inside the test: the exam's log-out, then the materials. */
    LectureTestViewer back() throws Exception {
        // Back inside the exam asks to log out, and confirming returns to the materials fragment.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are about to log out. Do you want to go ahead?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("lc_mat").isVisible());
        return shown();
    }

    static LectureTestTable row(String code) {
        // The stored attempt row for one material; it is null before its first submit.
        return AppDB.getDatabase().getLectureTestDao().findByCodes(CLASS, code);
    }

    /** The views with the id under root, in layout order (the first attempt's card comes first). */
    static List<View> byId(View root, int id) {
        // Depth-first with the parent first, so the first attempt's card gives index 0 and the
        // best attempt's card gives 1.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(byId(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    static String html(WebView view) {
        // Inline style attributes are stripped so that checks compare only the markup and text.
        return shadowOf(view).getLastLoadDataWithBaseURL().data.replaceAll(" style='[^']*'", "");
    }

    @Test
    public void testInformationShowsTheSettingsAndTheAttemptsSoFar() throws Exception {
        // The quiz has 3 questions, 300 s shown as 5 minutes, and a pass mark of 50%. subList(1,
        // ...) skips the panel's first text, and with no attempts both result containers are
        // empty.
        LectureTestViewer quiz = open("cb-08");
        assertEquals("NOTE: Corrections will not be shown to you if your score is below the pass mark. You can take this test several times.",
                quiz.noteView.getText().toString());
        assertEquals(List.of("Number of Question", "3", "Duration", "5 minutes", "Obtainable Mark", "100", "Pass Mark", "50%", "Take Test"),
                texts().subList(1, texts().size()));
        assertEquals(0, quiz.resultInfoContainer.getChildCount() + quiz.resultDetailContainer.getChildCount());
        // the essay, taken twice on another device three days ago: 2 of 4 marks at best
        LectureTestTable taken = new LectureTestTable();
        taken.Regno = "VC-1001";
        taken.ContentCode = "BIO101";
        taken.LectureCode = CLASS;
        taken.MaterialCode = "cb-09";
        taken.AttemptCount = taken.BestAttemptNumber = 2;
        taken.LastDate = CommonUtils.now() - 3 * 86400 - 60;
        taken.FirstResult = taken.BestResult = "{'examname':'Cell Essay','date':" + taken.LastDate + ",'user':'Ada Obi','ttime':95,'tmark':2,"
                + "'atime':600,'amark':4,'qcount':2,'tattempt':2,'tcattempt':1,'sdata':{'Cell Biology':{'qcount':2,'name':'Cell Biology',"
                + "'ttime':95,'tattempt':2,'tcattempt':1,'isobj':false,'tmark':2,'amark':4,'tview':2,'topics':{}}}}";
        LectureTestTable.InsertOrUpdate(List.of(taken));
        // The viewer is reused for the essay, so the wait is on the essay's own note.
        activity.viewerPanel.nextButton.performClick();
        LectureTestViewer essay = shown();
        // the same viewer shows the quiz's note until the essay's attempts are read
        Harness.await(() -> essay.noteView.getText().toString().equals("NOTE: You can take this test several times."));
        List<String> texts = texts();
        // 2 of 4 marks scales to 50/100, and ttime 95 s reads as 1 minute 35 seconds. The theory
        // test shows no Pass Mark line.
        assertEquals(List.of("Number of Question", "2", "Duration", "10 minutes", "Obtainable Mark", "100", "Take Test",
                "Attempt Count", "2", "Last Attempt", "3 days ago", "First Attempt"), texts.subList(1, 13));
        assertTrue(texts.toString(), texts.containsAll(List.of("Best Attempt (#2)", "50/100", "1 minute 35 seconds")));
        // no pass or fail for a theory test; its corrections only on the best attempt
        assertEquals(View.INVISIBLE, byId(essay.resultDetailContainer, R.id.mark_box).get(0).getVisibility());
        assertEquals(View.INVISIBLE, byId(essay.resultDetailContainer, R.id.correction_button).get(0).getVisibility());
        assertEquals(View.VISIBLE, byId(essay.resultDetailContainer, R.id.correction_button).get(1).getVisibility());
    }

    @Test
    public void takeTestShowsTheExamAndBackReturnsToTheMaterials() throws Exception {
        open("cb-08");
        ExamHandler exam = take();
        // While the test runs, every options menu item is disabled; after back they are all
        // enabled again.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("test").isVisible());
        assertEquals("Question 1/3", exam.questionNo.getText().toString());
        assertEquals("Cell Quiz", exam.host.getTestState().examName);
        for (int i = 0; i < activity.optionsMenu.size(); i++) assertFalse(activity.optionsMenu.getItem(i).isEnabled());
        // the lecture state is saved as the test starts: Cell Biology at its 8th material
        String saved = new TaskRunner(10, AppSettings.lectureFolder).load(LectureActivityTable.CreateStateKey(CLASS)).value.toString();
        assertTrue(saved, saved.contains("\"Cell Biology\":\"7\""));
        back();
        assertEquals("8/9: Cell Quiz", activity.viewerPanel.topicLabel.getText().toString());
        for (int i = 0; i < activity.optionsMenu.size(); i++) assertTrue(activity.optionsMenu.getItem(i).isEnabled());
        // Leaving without submitting writes no attempt row.
        assertNull(row("cb-08"));
        // the essay's questions are typed
        open("cb-09");
        // The essay's options container is gone, so sit types its answers.
        assertEquals(View.GONE, take().optionsView.optionsContainer.getVisibility());
        back();
        // a test whose season is not in the bank cannot be made
        current().testAttribute.Season = "Week 9";
        activity.findViewById(R.id.take_test_button).performClick();
        assertEquals("Start Test: Oops! The test data is invalid. Please report this error to customer support team.", VirtualClassTest.message());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("lc_mat").isVisible());
    }

    @Test
    public void submittingRecordsTheAttemptCompletionAndCorrection() throws Exception {
        open("cb-08");
        // Answers 2, 2, 1 are all correct, so the score is 100 in 40 s, and attempt 1 is both
        // first and best.
        sit(40, "2", "2", "1");
        LectureTestTable row = row("cb-08");
        assertEquals(1, row.AttemptCount);
        assertEquals(100, row.FirstScore);
        assertEquals(40, row.FirstTimeSpent);
        assertEquals(1, row.BestAttemptNumber);
        assertEquals(row.FirstResult, row.BestResult);
        assertEquals("VC-1001", row.Regno);
        assertEquals("BIO101", row.ContentCode);
        // passed: the material is complete
        assertEquals(100, activity.navigator.tables.get(current()).CompletionLevel);
        assertTrue(new File(AppSettings.correctionFolder, DialogHelper.hash(current().getKey()).substring(0, 15) + ".txt").isFile());
        List<String> texts = texts();
        // Texts 10 to 12 follow the settings. The Last Attempt value reads Now or a few seconds
        // ago, because the check runs right after submitting.
        assertEquals(List.of("Attempt Count", "1", "Last Attempt"), texts.subList(10, 13));
        assertTrue(texts.get(13), texts.get(13).matches("Now|\\d secs ago"));
        assertTrue(texts.toString(), texts.containsAll(List.of("First Attempt", "Best Attempt (#1)", "100/100", "40 seconds")));
    }

    @Test
    public void detailButtonShowsTheAttemptsResultSlip() throws Exception {
        open("cb-08");
        // Answers 2, 1, 1 get two of three right: 2/3 = 66.7, shown as 67%. The 30 s shows as
        // 00:30 in the ring and as 00:00:30 in the slip's table.
        LectureTestViewer quiz = sit(30, "2", "1", "1");
        byId(quiz.resultDetailContainer, R.id.detail_button).get(0).performClick();
        AlertDialog slip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("First Attempt Result", shadowOf(slip).getTitle().toString());
        assertEquals("67%", ((RoundIndicator) slip.findViewById(R.id.score_view)).getText().toString());
        assertEquals("00:30", ((RoundIndicator) slip.findViewById(R.id.time_spent_view)).getText().toString());
        String html = html((WebView) ((ViewGroup) slip.findViewById(R.id.detail_container)).getChildAt(0));
        assertTrue(html, html.contains("<td>Ada Obi</td>") && html.contains("<tr><td>Cell Biology</td><td>67</td><td>00:00:30</td></tr>")
                && html.contains("<td>Aggregate</td><td>Total: 67/100</td><td>Total: 30 seconds</td>"));
    }

    @Test
    public void correctionShowsTheQuestionsWithTheRightAndChosenAnswers() throws Exception {
        open("cb-08");
        // Answers 2, 2, 2 miss only the third question, whose answer is 1 (options are lettered
        // from A). With two of three right the attempt is above the pass mark, so the best card's
        // correction is offered.
        LectureTestViewer quiz = sit(20, "2", "2", "2");
        byId(quiz.resultDetailContainer, R.id.correction_button).get(1).performClick();
        Harness.await(() -> "View Correction".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        String html = html(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview));
        assertTrue(html, html.contains("<h3>Name: Ada Obi</h3><div><h3>Cell Biology | Cell Quiz</h3><h4>QUESTION 1 / 3</h4>"
                + "Which part of the cell releases energy from food?<ol type='A'><li>Nucleus</li><li>Mitochondrion</li><li>Ribosome</li><li>Vacuole</li></ol>"
                + "<div>Correct Option: <b>B</b> | Selected Option: <b>B</b></div><br><div><p><b>Explanation</b></p>The mitochondrion is the powerhouse of the cell.</div>"));
        assertTrue(html, html.contains("<div>Correct Option: <b>A</b> | Selected Option: <b>B</b></div><br><div><p><b>Explanation</b></p>The nucleus holds the DNA.</div>"));
        assertTrue(html, html.contains("<td>Correctly Attempted Question:</td><td>2</td></tr><tr><td>Time Spent:</td><td>20 seconds</td>"));
        // the essay (practice): the typed answers against the model answers
        open("cb-09");
        // In practice mode the correction shows each typed answer after the model answer, whether
        // it matched or not.
        LectureTestViewer essay = sit(10, "mitosis", "a nucleus");
        byId(essay.resultDetailContainer, R.id.correction_button).get(1).performClick();
        Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview) != null
                && html(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview)).contains("Cell Essay"));
        html = html(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview));
        assertTrue(html, html.contains("<div>Correct Answer: <br>mitosis<br>Your Answer: <br>mitosis</div>")
                && html.contains("<div>Correct Answer: <br>the cell<br>Your Answer: <br>a nucleus</div>"));
    }

    @Test
    public void firstAndBestAttemptsOverThreeAttempts() throws Exception {
        open("cb-08");
        // Answers 1, 1, 2 get none right. The score of 0 fails in PASS mode, so the material stays
        // incomplete and no correction is offered.
        LectureTestViewer quiz = sit(10, "1", "1", "2");
        // failed in PASS mode: not complete, no corrections
        assertEquals(0, row("cb-08").FirstScore);
        assertTrue(activity.navigator.tables.get(current()).CompletionLevel < 100);
        assertEquals(View.INVISIBLE, byId(quiz.resultDetailContainer, R.id.correction_button).get(1).getVisibility());
        // A full score in 20 s becomes best attempt 2.
        sit(20, "2", "2", "1");
        assertEquals(2, row("cb-08").BestAttemptNumber);
        // the same score in more time is not better
        quiz = sit(60, "2", "2", "1");
        LectureTestTable row = row("cb-08");
        assertEquals(3, row.AttemptCount);
        assertEquals(0, row.FirstScore);
        assertEquals(10, row.FirstTimeSpent);
        assertEquals(100, row.BestScore);
        assertEquals(20, row.BestTimeSpent);
        assertEquals(2, row.BestAttemptNumber);
        assertEquals(100, activity.navigator.tables.get(current()).CompletionLevel);
        assertTrue(texts().containsAll(List.of("Attempt Count", "3", "0/100", "Best Attempt (#2)", "100/100", "20 seconds")));
        assertEquals(View.VISIBLE, byId(quiz.resultDetailContainer, R.id.correction_button).get(1).getVisibility());
        // The first card shows the wrong mark and the best card the correct mark.
        List<View> marks = byId(quiz.resultDetailContainer, R.id.mark_box);
        assertEquals(R.drawable.ic_wrong, shadowOf(((ImageView) marks.get(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_correct, shadowOf(((ImageView) marks.get(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutTheSavedSessionTheCorrectionIsNotFound() throws Exception {
        open("cb-09");
        // The theory result records isobj false. Once the saved correction files are deleted, the
        // correction button reports that the data is not found.
        LectureTestViewer essay = sit(5, "mitosis", "the cell");
        assertTrue(row("cb-09").BestResult.contains("\"isobj\":false"));
        for (File saved : new File(AppSettings.correctionFolder).listFiles()) saved.delete();
        byId(essay.resultDetailContainer, R.id.correction_button).get(1).performClick();
        Harness.await(() -> "View Correction: Correction data not found".equals(VirtualClassTest.message()));
    }

    @Test
    public void aCorrectionThatCannotBeWrittenIsReported() throws Exception {
        open("cb-08");
        // Deleting the folder succeeds only because setUp emptied it. Without the folder the
        // correction cannot be written, and the screen reports this in a toast.
        assertTrue(new File(AppSettings.correctionFolder).delete());
        sit(40, "2", "2", "1");
        VirtualClassTest.awaitToast("The test's correction could not be saved");
    }
}
