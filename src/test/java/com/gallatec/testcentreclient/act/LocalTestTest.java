/*
 * Drives the Local Test flow through real activities under Robolectric, against the stub servers
 * the app reaches over its Server IP setting. login goes from MainActivity's Local Test tile to a
 * built TestPreviewActivity, and start goes from there to ExamActivity, each built from the intent
 * the previous screen started. The tests then check the JSON records the stub server writes under
 * target/stubs-state: session status, heartbeats and marked submissions. Because network and
 * background work are real, checks on those records go through Harness.await rather than a single
 * looper idle.
 */
package com.gallatec.testcentreclient.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;

import app.calc.PollingScheduler;
import app.calc.TestSession;
import app.math.PermissionRequest;
import app.math.CameraController;
import app.settings.AppSettings;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubs.LocalTests;
import stubs.MainScreen;

/** Local Test's jobs from MainActivity against the LAN stand-in (stubs/data/local). */
@RunWith(RobolectricTestRunner.class)
public class LocalTestTest {
    @Before
    public void setUp() throws Exception {
        // Cleared before each test because a static field keeps its value across tests in the same
        // JVM.
        PollingScheduler.instance = null;
        Harness.useStandIns();
    }

    @Test
    public void loginBuildsTheSessionFromTheServersReply() throws Exception {
        login("LT/24/0001");
        // By the time login returns the preview has been built, so TestSession.instance already
        // holds the parsed login reply.
        TestSession session = TestSession.instance;
        assertEquals("Ada Obi", session.info.candidateName);
        assertEquals("LT-101", session.info.testCode);
        // subjectOrder keeps the order the server sent, so the string form is compared directly.
        assertEquals("[Mathematics, English]", session.cbtData.subjectOrder.toString());
        assertEquals(4, session.cbtData.subjectMap.get("Mathematics").questionCount());
        assertEquals("12", session.cbtData.subjectMap.get("Mathematics").questions.get(3).answer);
        // A delta of 0 demands the exact value the server configured.
        assertEquals(0.25, session.config.negativeMark, 0);
        assertEquals(50, session.cbtData.passMark);
        assertFalse(session.config.snapCandidate);
        // The sessions record is keyed by registration number and also stores which device logged
        // in.
        Map<String, Object> record = sessions().get("LT/24/0001");
        assertEquals("logged in", record.get("status"));
        assertEquals(AppSettings.deviceCode, record.get("device"));
    }

    @Test
    public void previewShowsTheCandidateAndBackTellsTheServer() throws Exception {
        TestPreviewActivity preview = login("LT/24/0001");
        // The candidate photo is decoded and shown at 120 x 150.
        Bitmap photo = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.photoBox)).getDrawable()).getBitmap();
        assertEquals(120, photo.getWidth());
        assertEquals(150, photo.getHeight());
        assertEquals("Ada Obi", text(preview, R.id.candidateNameBox));
        assertEquals("LT/24/0001", text(preview, R.id.regnoBox));
        // On a first login no time is used, so duration and remaining show the same 30 minutes.
        assertEquals("00:30:00", text(preview, R.id.durationBox));
        assertEquals("00:30:00", text(preview, R.id.remainingBox));
        List<String> texts = Harness.texts(preview.findViewById(R.id.container));
        // containsAll ignores order; the texts list is the failure message, so a miss shows
        // everything that was on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Mathematics", "4 Questions", "English", "3 Questions")));
        // The toolbar's back arrow finishes the preview and makes the app report the departure to
        // the server.
        navigationButton(preview.findViewById(R.id.toolbar)).performClick();
        assertTrue(preview.isFinishing());
        // The report is sent asynchronously, so the record is polled rather than read once.
        Harness.await(() -> "left the preview".equals(status("LT/24/0001")));
    }

    @Test
    public void startOpensTheExamAtOnceOrAfterPermissionsAndConsent() throws Exception {
        // This test has no camera requirement, so Start opens ExamActivity at once.
        TestPreviewActivity plain = login("LT/24/0001");
        plain.findViewById(R.id.startButton).performClick();
        assertEquals(ExamActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
        assertTrue(plain.isFinishing());

        // With a front camera present, the proctored test asks for permissions before it opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        TestPreviewActivity proctored = login("LT/24/0005");
        // refused: the preview stays
        proctored.findViewById(R.id.startButton).performClick();
        // After a refusal the preview stays open and starts nothing, so getNextStartedActivity
        // returns null.
        answerPermissions(proctored, false);
        assertFalse(proctored.isFinishing());
        assertNull(shadowOf(proctored).getNextStartedActivity());
        // granted: the consent question, then the exam
        proctored.findViewById(R.id.startButton).performClick();
        answerPermissions(proctored, true);
        // Once permissions are granted, the consent question is asked before the exam starts.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(consent).getMessage().toString().startsWith("Your face will be captured"));
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the consent click run before the started activity is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(ExamActivity.class.getName(), shadowOf(proctored).getNextStartedActivity().getComponent().getClassName());
        assertTrue(proctored.isFinishing());
    }

    @Test
    public void permissionAnswerRecordsTheGrantedPermissionsOnly() {
        // At setup, MainActivity starts its own permission request, which deliver answers below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // One denied and one granted permission make the result array mixed, so the test shows
        // that only grants are kept.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(main, shadowOf(main).getNextStartedActivity());
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), main.permissionRequester.grantedPermissions);
        // Once answered, the requester leaves the shared requesters list.
        assertFalse(PermissionRequest.requesters.contains(main.permissionRequester));
    }

    @Test
    public void examTellsTheServerItsProgressAndLogsOut() throws Exception {
        ActivityController<ExamActivity> exam = sit("LT/24/0002");
        Toolbar toolbar = exam.get().findViewById(R.id.toolbar);
        assertEquals("Bayo Lawal", toolbar.getTitle().toString());
        assertEquals("General Paper", toolbar.getSubtitle().toString());
        // The server marks the session as sitting once the exam screen has reported in.
        Harness.await(() -> "sitting".equals(status("LT/24/0002")));
        // the next heartbeat carries the test's progress while the exam runs
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        List<Map<String, Object>> beat = new ArrayList<>();
        // add always returns true, so each round appends one read and the wait ends once the
        // latest read finds a matching heartbeat.
        Harness.await(() -> beat.add(heartbeat("Bayo Lawal")) && beat.get(beat.size() - 1) != null);
        // Gson reads JSON numbers as Double, hence 1.0 for a true flag sent as 1.
        assertEquals(1.0, beat.get(beat.size() - 1).get("ongoing_exam"));
        // Back does not leave the exam directly; it asks for confirmation first.
        exam.get().onBackPressed();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log Out", shadowOf(logout).getTitle().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(exam.get().isFinishing());
        // Ongoing-exam state is checked only after the lifecycle has run through destroy.
        exam.pause().stop().destroy();
        assertFalse(AppSettings.ongoingExam);
        Harness.await(() -> "logged out".equals(status("LT/24/0002")));
        // The saved progress holds utime in seconds, read through Number because Gson yields a
        // Double.
        int used = ((Number) ((Map<?, ?>) sessions().get("LT/24/0002").get("progress")).get("utime")).intValue();
        assertTrue(used >= 30);
        // logging in again resumes the saved progress
        TestPreviewActivity preview = login("LT/24/0002");
        assertEquals(used, TestSession.instance.cbtData.usedTime);
        // Remaining time is the 1800 s duration less the saved used time: 30 s used would show
        // 1770 s formatted.
        assertEquals(util.CommonUtils.formatTime(1800 - used), text(preview, R.id.remainingBox));
    }

    @Test
    public void submitSendsTheAnswersAndTheServerMarksThem() throws Exception {
        ActivityController<ExamActivity> exam = sit("LT/24/0003");
        // Options are counted from 1, as answer expects.
        answer(exam.get(), 2); // MTH-1: right
        exam.get().examLayout.nextButton.performClick();
        answer(exam.get(), 1); // MTH-2: wrong
        submit(exam.get());
        Harness.await(() -> submission("LT/24/0003") != null);
        Map<String, Object> marked = submission("LT/24/0003");
        // Mathematics: 1 of 5 marks, less 0.25 for the wrong answer, scaled to 100; English: 0
        assertEquals(15.0, marked.get("score"));
        // out_of is 200 because there are two subjects, each scaled to 100.
        assertEquals(200.0, marked.get("out_of"));
        assertEquals(false, marked.get("passed"));
        // The toast appears only after the server replies, so it is awaited.
        Harness.await(() -> "Successful Exam Submission".equals(ShadowToast.getTextOfLatestToast()));
        // EXAM mode: the screen closes after a successful submission
        assertTrue(exam.get().isFinishing());
    }

    @Test
    public void failedSubmitIsResentOnceTheServerIsBack() throws Exception {
        ActivityController<ExamActivity> exam = sit("LT/24/0004");
        answer(exam.get(), 2);
        // nothing listens on 127.0.0.9
        AppSettings.serverIp = "127.0.0.9";
        AppSettings.saveSettings();
        submit(exam.get());
        // The failure arrives asynchronously, and until it does the latest dialog may be null or a
        // different one.
        Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Failed Exam Submission".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect.", shadowOf(failed).getMessage().toString());
        // The unreachable address means the server recorded nothing.
        assertNull(submission("LT/24/0004"));
        Harness.useStandIns();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Harness.await(() -> submission("LT/24/0004") != null);
        // The single right answer, with nothing wrong, scores 20.
        assertEquals(20.0, submission("LT/24/0004").get("score"));
    }

    @Test
    public void proctoredTestSendsTheCandidateCaptureWithTheSubmission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Permissions are granted up front, so Start skips the request and goes straight to the
        // consent dialog that the next line accepts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        TestPreviewActivity preview = login("LT/24/0006");
        preview.findViewById(R.id.startButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ActivityController<ExamActivity> exam = Robolectric.buildActivity(ExamActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        // the front camera's frames reach FrameAnalyzer, which keeps the last one upright
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Frames arrive on real background work, so the first kept frame is awaited.
        Harness.await(() -> CameraController.instance.lastFrame != null);
        assertEquals(360, CameraController.instance.lastFrame.getWidth());
        // The upright frame is portrait: 360 wide and 640 high.
        assertEquals(640, CameraController.instance.lastFrame.getHeight());
        submit(exam.get());
        Harness.await(() -> submission("LT/24/0006") != null);
        // fitted to 512 x 512
        BufferedImage capture = ImageIO.read(new File((String) submission("LT/24/0006").get("capture")));
        assertEquals(288, capture.getWidth());
        // Fitting 360 x 640 into 512 x 512 scales by 512 / 640 = 0.8, giving 288 x 512.
        assertEquals(512, capture.getHeight());
    }

    // ---- the app's own steps

    /** Home, the "Local Test" tile, the number, Proceed: the preview the app opens. */
    public static TestPreviewActivity login(String regno) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the home screen finish its posted setup before the tile is looked up.
        ShadowLooper.idleMainLooper();
        ((View) Harness.find(main.getWindow().getDecorView(), "Local Test").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        main.localTestFragment.regnoBox.setText(regno);
        main.localTestFragment.getView().findViewById(R.id.proceed_button).performClick();
        // Proceed starts the preview asynchronously, after any permission request the app makes
        // first.
        return preview(main);
    }

    /** Waits for the preview the app starts from activity (after any permission request of its own) and builds it. */
    static TestPreviewActivity preview(android.app.Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent it read.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so a componentless intent such as
        // a permission request is used up and the wait moves on to the next one.
        Harness.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(TestPreviewActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(TestPreviewActivity.class, started[0]).setup().get();
    }

    /** Logs in to a test without the camera and starts it. */
    public static ActivityController<ExamActivity> sit(String regno) throws Exception {
        return start(login(regno));
    }

    /** Start on the preview of a test without the camera: the exam screen. */
    static ActivityController<ExamActivity> start(TestPreviewActivity preview) {
        preview.findViewById(R.id.startButton).performClick();
        // The started intent carries the session to ExamActivity, and setup runs it through
        // resume.
        return Robolectric.buildActivity(ExamActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
    }

    /** Taps option number (from 1) of the question shown. */
    static void answer(ExamActivity exam, int option) {
        // Converts the 1-based option number to a list index.
        exam.examLayout.optionsView.options.get(option - 1).optionRadio.performClick();
    }

    private static void submit(ExamActivity exam) {
        exam.examLayout.submitButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that this is the submit confirmation and not some other dialog before it is
        // accepted.
        assertEquals("Do you really want to submit and end this exam?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the submission work posted by the confirmation.
        ShadowLooper.idleMainLooper();
    }

    /** The user answers the activity's pending permission request; the answer reaches it as the framework sends it. */
    private static void answerPermissions(android.app.Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // The permission names come from the request itself, so the answer matches whatever the
        // app asked for.
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        deliver(activity, request);
    }

    private static void deliver(android.app.Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Each result is read back through checkSelfPermission, so it reflects the grant or denial
        // just set on the shadow application.
        for (int i = 0; i < names.length; i++) results[i] = ContextCompat.checkSelfPermission(activity, names[i]);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivers the answer as the result of the original request intent, with the same extras
        // the framework uses, so the app's result callback handles it.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ImageButton navigationButton(Toolbar toolbar) {
        // The back arrow is taken to be the toolbar's first ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) toolbar.getChildAt(i);
        throw new AssertionError("no back arrow");
    }

    // ---- the stand-in's records (target/stubs-state)

    static Map<String, Map<String, Object>> sessions() {
        // Returns null until the stub server has written the file.
        return Harness.state(LocalTests.SESSIONS, new TypeToken<Map<String, Map<String, Object>>>() { });
    }

    private static String status(String regno) {
        Map<String, Map<String, Object>> sessions = sessions();
        // Null when there is no record file yet or the candidate has no entry in it.
        return sessions == null || !sessions.containsKey(regno) ? null : (String) sessions.get(regno).get("status");
    }

    private static Map<String, Object> submission(String regno) {
        return Harness.submission(LocalTests.SUBMISSIONS, regno);
    }

    /** The last heartbeat whose test_data is the exam of this candidate. */
    private static Map<String, Object> heartbeat(String name) {
        Map<String, Object> found = null;
        List<Map<String, Object>> beats = Harness.state(MainScreen.HEARTBEATS, new TypeToken<List<Map<String, Object>>>() { });
        // Every heartbeat is scanned and later matches replace earlier ones, so the last matching
        // beat in the file wins.
        if (beats != null) for (Map<String, Object> beat : beats) {
            Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) beat.get("entries")).get("test_data");
            // A match requires both the candidate's name and test code LT-101 in test_data;
            // heartbeats without test_data are skipped.
            if (data != null && name.equals(data.get("uname")) && "LT-101".equals(data.get("test_code"))) found = beat;
        }
        return found;
    }
}
