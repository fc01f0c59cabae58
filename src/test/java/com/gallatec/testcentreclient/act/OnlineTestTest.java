/*
 * Exercises the Online Test flow from MainActivity: the centre ID form's checks, starting a
 * session from the host, resuming, reading the local copy back, and uploading results with failure
 * and retry. setUp clears the PollingScheduler and TestSession singletons so each test begins with
 * no session. The helpers chain the app's own steps: form opens the tile, proceed fills and
 * submits it, start returns the preview, and sit or sitProctored continue to the exam screen
 * through LocalTestTest. Results are checked on TestSession.instance, on the local copy under
 * AppSettings.testFolder, and on the host's records read with Harness.state and
 * Harness.submission.
 */
package com.gallatec.testcentreclient.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.gallatec.testcentreclient.act.LocalTestTest.answer;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;

import app.background.AsyncLoadTask;
import app.calc.PollingScheduler;
import app.calc.TestSession;
import app.db.ops.DialogHelper;
import app.math.CameraController;
import app.settings.AppSettings;
import ui.registration.CentreIdFragment;
import util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubs.OnlineHost;

/** Online Test's jobs from MainActivity against the online exam host's stand-in (stubs/data/online). */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class OnlineTestTest {
    @Before
    public void setUp() throws Exception {
        // Both singletons are nulled so that a session or scheduler from an earlier test cannot
        // leak into the TestSession.instance checks.
        PollingScheduler.instance = null;
        TestSession.instance = null;
        Harness.useStandIns();
    }

    /**
     * Seeds _last_centre_id_ to prove the prefill, then types each bad centre ID and checks the
     * live feedback. It then proceeds with bad values and checks that no alert appears and the
     * form stays enabled.
     */
    @Test
    public void centreIdAndNumberAreCheckedAsTypedAndBadOnesAreNotSent() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit()
                .putString("_last_centre_id_", "HVC2024").commit();
        CentreIdFragment form = form();
        // prefilled from the last centre used
        assertEquals("HVC2024", form.centreIdBox.getText().toString());
        assertFalse(form.centreIdContainer.inputError);
        // Each pair is the typed value and its exact feedback. HVC24 (5 characters) and
        // HVC2024HVC2024 (14) fail the 7-to-12 length rule, while HVC-2024 (8) fails only the
        // character rule.
        String[][] bad = {{"HVC24", "Centre ID must be 7 to 12 characters long."},
                {"HVC2024HVC2024", "Centre ID must be 7 to 12 characters long."},
                {"HVC-2024", "Centre ID contains characters that are not allowed."},
                // not strict: every failing rule is told
                {"", "Centre ID must be 7 to 12 characters long. Centre ID contains characters that are not allowed."}};
        for (String[] value : bad) {
            form.centreIdBox.setText(value[0]);
            assertTrue(value[0], form.centreIdContainer.inputError);
            assertEquals(value[1], form.centreIdContainer.getFeedbackText());
        }
        // Focus moves to the registration box before typing, and the container's focused flag must
        // follow it.
        form.regnoBox.requestFocus();
        assertTrue(form.regnoContainer.focused);
        // OT 24 is 5 characters long, within 4 to 20, so only the space triggers the character
        // message.
        form.regnoBox.setText("OT 24");
        assertEquals("Registration Number contains characters that are not allowed.", form.regnoContainer.getFeedbackText());
        // Proceed with a bad value shows its error and sends nothing
        proceed(form, "HVC24", "OT/24/1003");
        assertTrue(form.centreIdContainer.inputError);
        proceed(form, "", "OT/24/1003");
        assertTrue(form.centreIdContainer.inputError);
        proceed(form, "HVC2024", "");
        assertTrue(form.regnoContainer.inputError);
        assertEquals("Registration Number must be 4 to 20 characters long.", form.regnoContainer.getFeedbackText());
        // Idling first lets any queued step run, so a null latest alert and an enabled box show
        // that Proceed started nothing.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(form.regnoContainer.isEnabled());
    }

    /**
     * OT/24/1001 carries its CBT inline, while OT/24/1002's CBT is a downloaded file. For the
     * first, the test checks the session fields, the local copy file, the saved last centre ID and
     * the host's started record.
     */
    @Test
    public void startTakesTheCbtInlineOrDownloadsItsFile() throws Exception {
        TestPreviewActivity preview = start("HVC2024", "OT/24/1001");
        TestSession session = TestSession.instance;
        assertTrue(session.online);
        assertEquals("Kemi Adeyemi", session.info.candidateName);
        assertEquals("[Physics, Civics]", session.cbtData.subjectOrder.toString());
        assertEquals(0.5, session.config.negativeMark, 0);
        assertEquals("HVC2024", session.centreId);
        // testType is the first 20 characters of DialogHelper.hash over the centre ID joined
        // directly to the registration number, so the same pair always names the same local copy
        // file.
        assertEquals(DialogHelper.hash("HVC2024OT/24/1001").substring(0, 20), session.testType);
        Harness.await(() -> copy(session).isFile());
        assertEquals("HVC2024", preview.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("_last_centre_id_", null));
        assertEquals("started", sessions().get("OT/24/1001").get("status"));
        assertEquals(AppSettings.deviceCode, sessions().get("OT/24/1001").get("device"));
        // OT-202's CBT data is a file the app downloads
        frontCamera();
        start("HVC2024", "OT/24/1002");
        assertEquals("Musa Bello", TestSession.instance.info.candidateName);
        // PHY-3 at index 2 shows that the downloaded file was parsed into the Physics questions in
        // order.
        assertEquals("PHY-3", TestSession.instance.cbtData.subjectMap.get("Physics").questions.get(2).id);
        assertTrue(TestSession.instance.config.snapCandidate);
    }

    /**
     * Three refusals, each showing the host's message in a Proceed Test alert. The loop afterwards
     * drains the started intents and requires each to have no component, so no screen was opened.
     */
    @Test
    public void refusedStartShowsTheServersMessage() throws Exception {
        CentreIdFragment form = form();
        // NOWHERE1 is 8 characters and passes the form's own checks, so this refusal comes from
        // the host.
        refused(form, "NOWHERE1", "OT/24/1001", "No test centre has the ID \"NOWHERE1\".");
        refused(form, "HVC2024", "OT/24/1005", "No candidate OT/24/1005 is registered at Harbour View CBT Centre.");
        // a proctored test on a device without a front camera
        refused(form, "HVC2024", "OT/24/1002", "Physics Online (Proctored) captures the candidate: sit it on a device with a front camera.");
        for (Intent started; (started = shadowOf(form.getActivity()).getNextStartedActivity()) != null; )
            assertTrue(started.getComponent() == null);
    }

    /**
     * Runs a proctored sitting, then checks that the photo was replaced from the camera. After 30
     * s, the local copy must hold the given answer and a positive used time.
     */
    @Test
    public void sittingOnlineKeepsTheLocalCopyAndTakesTheFirstSnapshot() throws Exception {
        ActivityController<ExamActivity> exam = sitProctored("HVC2024", "OT/24/1002");
        TestSession session = TestSession.instance;
        String photo = session.info.photo;
        // 2 s in: the camera's frame, fitted to 512 x 512, becomes the candidate's photo
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(photo.equals(session.info.photo));
        // The photo is Base64 text of PNG bytes, and flag 0 is Base64.DEFAULT.
        byte[] png = android.util.Base64.decode(session.info.photo, 0);
        assertEquals(288, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // the poller's online_test entry rewrites the local copy with the progress
        answer(exam.get(), 2);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Map<String, Object> cbt = (Map<String, Object>) copyOf(session).get("cbt");
        // The path is cbt.subjects[0].ques[0].uans, the stored answer to the first question of the
        // first subject, which must be 2 as answered.
        assertEquals("2", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) cbt.get("subjects")).get(0)).get("ques")).get(0)).get("uans"));
        assertTrue(((Number) cbt.get("utime")).intValue() > 0);
    }

    /**
     * Answers the first question, moves to the next, spends 20 s and leaves. The copy's date is
     * then moved back 60 s, and the restarted session must resume at index 1 with that minute
     * added.
     */
    @Test
    public void leavingMidTestResumesAtTheQuestionAndTimeReached() throws Exception {
        ActivityController<ExamActivity> exam = sit("HVC2024", "OT/24/1003");
        answer(exam.get(), 2);
        exam.get().examLayout.nextButton.performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        TestSession left = TestSession.instance;
        int used = left.cbtData.usedTime;
        assertTrue(used >= 20);
        exam.pause().stop().destroy();
        // the candidate comes back a minute later: the online test's clock ran on
        Map<String, Object> copy = new Gson().fromJson(new String(Files.readAllBytes(copy(left).toPath()), StandardCharsets.UTF_8), Map.class);
        Map<String, Object> value = (Map<String, Object>) copy.get("value");
        value.put("date", ((Number) value.get("date")).longValue() - 60);
        Files.write(copy(left).toPath(), new Gson().toJson(copy).getBytes(StandardCharsets.UTF_8));
        TestPreviewActivity preview = start("HVC2024", "OT/24/1003");
        TestSession session = TestSession.instance;
        // The expected value is 1.0 because Gson reads JSON numbers into a plain Map as Double.
        assertEquals(1.0, sessions().get("OT/24/1003").get("starts"));
        assertEquals("2", session.cbtData.subjectMap.get("Physics").questions.get(0).userAnswer);
        assertEquals(1, session.cbtData.currentSubject().currentIndex);
        int resumed = session.cbtData.usedTime;
        // The upper bound of 62 leaves 2 s for the clock to move. For example, a used time of 20
        // must resume between 80 and 82.
        assertTrue(resumed + " after " + used, resumed >= used + 60 && resumed <= used + 62);
        assertEquals(CommonUtils.formatTime(1500 - resumed), ((TextView) preview.findViewById(R.id.remainingBox)).getText().toString());
        // half a minute on the preview counts as well
        session.mode -= 30;
        preview.findViewById(R.id.startButton).performClick();
        Robolectric.buildActivity(ExamActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        assertTrue(session.cbtData.usedTime >= resumed + 30);
    }

    /**
     * Saves a changed session and loads it back into slot[0] by calling onPause on an
     * AsyncLoadTask. It then compares info, config and cbtData through their Gson JSON, along with
     * the centre ID and the online flag.
     */
    @Test
    public void localCopyReadsBackToTheSameSession() throws Exception {
        start("HVC2024", "OT/24/1001");
        TestSession saved = TestSession.instance;
        // A Civics answer and the current subject are changed before saveLocalCopy, so the
        // read-back must reflect this later state and not the state at start.
        saved.cbtData.subjectMap.get("Civics").questions.get(1).userAnswer = "1";
        saved.cbtData.currentSubject = "Civics";
        saved.saveLocalCopy();
        TestSession[] slot = new TestSession[1];
        new AsyncLoadTask(slot, "HVC2024", saved.testType, null).onPause();
        TestSession read = slot[0];
        Gson gson = new Gson();
        assertEquals(gson.toJson(saved.info.toMap()), gson.toJson(read.info.toMap()));
        assertEquals(gson.toJson(saved.config), gson.toJson(read.config));
        assertEquals(gson.toJson(saved.cbtData.toMap()), gson.toJson(read.cbtData.toMap()));
        assertEquals("HVC2024", read.centreId);
        assertTrue(read.online);
    }

    /**
     * Answers one question right and one wrong, submits, and checks the host's marked record, the
     * received toast and the deleted copy. After Log Out and leaving, the copy reappears, and the
     * next Proceed sends it and deletes it again.
     */
    @Test
    public void submitUploadsTheAnswersAndCaptureAndDeletesTheLocalCopy() throws Exception {
        ActivityController<ExamActivity> exam = sitProctored("HVC2024", "OT/24/1004");
        answer(exam.get(), 2); // PHY-1: right
        exam.get().examLayout.nextButton.performClick();
        answer(exam.get(), 1); // PHY-2: wrong
        submit(exam.get());
        Harness.await(() -> submission("OT/24/1004") != null);
        Map<String, Object> marked = submission("OT/24/1004");
        // 1 of 4 marks (no negative mark in OT-202), scaled to 100
        assertEquals(25.0, marked.get("score"));
        assertEquals("HVC2024", marked.get("centre_id"));
        // the camera's last frame fitted to 512 x 512
        assertEquals(512, ImageIO.read(new File((String) marked.get("capture"))).getHeight());
        Harness.await(() -> "Your answers to Physics Online (Proctored) have been received.".equals(ShadowToast.getTextOfLatestToast()));
        TestSession submitted = TestSession.instance;
        assertFalse(copy(submitted).exists());
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log Out", shadowOf(logout).getTitle().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        exam.pause().stop().destroy();
        // leaving saves the submitted copy again; the next Proceed sends it and the host has it already
        assertTrue(copy(submitted).exists());
        proceed(form(), "HVC2024", "OT/24/1004");
        Harness.await(() -> "The answers of OT/24/1004 to Physics Online (Proctored) were already received.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(copy(submitted).exists());
    }

    /**
     * An unreachable upload leaves the copy in place. Retry then reaches the host, and the copy is
     * removed.
     */
    @Test
    public void failedUploadIsSentAgainOnRetry() throws Exception {
        ActivityController<ExamActivity> exam = sit("MARINA0001", "OT/24/1005");
        answer(exam.get(), 2);
        AlertDialog failed = submitUnreachable(exam.get());
        assertTrue(copy(TestSession.instance).exists());
        // The positive button is Retry, as submitUnreachable asserts, and the proxy properties are
        // already cleared, so this attempt can connect.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.await(() -> submission("OT/24/1005") != null);
        assertEquals("MARINA0001", submission("OT/24/1005").get("centre_id"));
        Harness.await(() -> !copy(TestSession.instance).exists());
    }

    /**
     * The negative button abandons the failed upload. The copy left behind must be uploaded by the
     * next Proceed, which opens no screen.
     */
    @Test
    public void copyLeftSubmittedIsUploadedAtProceed() throws Exception {
        ActivityController<ExamActivity> exam = sit("MARINA0001", "OT/24/1006");
        answer(exam.get(), 2);
        submitUnreachable(exam.get()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        exam.pause().stop().destroy();
        TestSession left = TestSession.instance;
        assertTrue(copy(left).exists());
        CentreIdFragment form = form();
        proceed(form, "MARINA0001", "OT/24/1006");
        Harness.await(() -> submission("OT/24/1006") != null);
        Harness.await(() -> "Your answers to Physics and Civics Online have been received.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(copy(left).exists());
        for (Intent started; (started = shadowOf(form.getActivity()).getNextStartedActivity()) != null; )
            assertTrue(started.getComponent() == null);
    }

    // ---- the app's own steps

    /** Home, the "Online Test" tile: the centre ID and registration number form. */
    static CentreIdFragment form() {
        // Each call builds a new MainActivity, so the started intents checked afterwards come only
        // from this form's activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((View) Harness.find(main.getWindow().getDecorView(), "Online Test").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        return main.onlineTestFragment;
    }

    /**
     * Setting the boxes also runs the as-typed checks before Proceed is clicked. Waiting for the
     * outcome is left to the caller.
     */
    static void proceed(CentreIdFragment form, String centreId, String regno) {
        form.centreIdBox.setText(centreId);
        form.regnoBox.setText(regno);
        form.getView().findViewById(R.id.proceed_button).performClick();
    }

    /** Enters the centre and number and proceeds: the preview the app opens. */
    static TestPreviewActivity start(String centreId, String regno) throws Exception {
        CentreIdFragment form = form();
        proceed(form, centreId, regno);
        return LocalTestTest.preview(form.getActivity());
    }

    /** Starts a test without the camera: the exam screen. */
    private static ActivityController<ExamActivity> sit(String centreId, String regno) throws Exception {
        // LocalTestTest.start carries the preview on to the exam screen.
        return LocalTestTest.start(start(centreId, regno));
    }

    /** Starts a test that captures the candidate, with the consent asked: the exam screen with a camera frame. */
    private static ActivityController<ExamActivity> sitProctored(String centreId, String regno) throws Exception {
        // The camera and permissions are set up before start, since a proctored start without a
        // front camera is refused.
        frontCamera();
        TestPreviewActivity preview = start(centreId, regno);
        preview.findViewById(R.id.startButton).performClick();
        // The newest alert here is the consent prompt, and its positive button agrees to capture.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The exam activity is built from the intent the preview started, not from a new intent.
        ActivityController<ExamActivity> exam = Robolectric.buildActivity(ExamActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Returning only after CameraController.instance has a frame lets the snapshot and capture
        // checks depend on it.
        Harness.await(() -> CameraController.instance.lastFrame != null);
        return exam;
    }

    /**
     * Proceeds and waits for an alert with the expected message, then checks its title and that
     * the form is enabled again. Finally it dismisses and resets the alert record so the next call
     * sees only its own dialog.
     */
    private static void refused(CentreIdFragment form, String centreId, String regno, String message) throws Exception {
        proceed(form, centreId, regno);
        Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("Proceed Test", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(form.regnoContainer.isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
    }

    /**
     * Clicks Submit, confirms with the newest alert's positive button, then runs the looper's
     * pending work.
     */
    private static void submit(ExamActivity exam) {
        exam.examLayout.submitButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Submits while the host cannot be reached (the JVM's HTTPS proxy points nowhere): the failure dialog. */
    private static AlertDialog submitUnreachable(ExamActivity exam) throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.9");
        System.setProperty("https.proxyPort", "9");
        // The finally block clears the proxy settings even if the wait fails, so the retry and
        // later tests are not sent to the dead address.
        try {
            submit(exam);
            Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Uploading Result".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The Uploading Result alert must say Unable to connect. and offer Retry as its positive
        // button.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect.", shadowOf(failed).getMessage().toString());
        assertEquals("Retry", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return failed;
    }

    /**
     * Sets the front-camera feature and grants camera and notification permissions on the
     * application, which affects every activity built later in the same test.
     */
    private static void frontCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The local copy of a session (<cache>/Test/<testType>.txt). */
    private static File copy(TestSession session) {
        return new File(AppSettings.testFolder, session.testType + ".txt");
    }

    private static Map<String, Object> copyOf(TestSession session) {
        // The copy's JSON holds the session under value, the same layout that
        // leavingMidTestResumesAtTheQuestionAndTimeReached edits when it moves the date back.
        return (Map<String, Object>) Harness.state(copy(session), new TypeToken<Map<String, Object>>() { }).get("value");
    }

    // ---- the stand-in's records (target/stubs-state)

    private static Map<String, Map<String, Object>> sessions() {
        // Map from registration number to the host's session record, read for example as
        // sessions().get("OT/24/1001").get("status").
        return Harness.state(OnlineHost.SESSIONS, new TypeToken<Map<String, Map<String, Object>>>() { });
    }

    private static Map<String, Object> submission(String regno) {
        // Harness.submission looks up the host's record for regno. Callers wait for it to be
        // non-null before reading its fields.
        return Harness.submission(OnlineHost.SUBMISSIONS, regno);
    }
}
