/*
 * Drives the subject classroom screen under Robolectric, from a downloaded subject card through
 * its nine materials, and checks navigation, each viewer kind (HTML, text, image, PDF, audio,
 * video, other file, test), filtering, search, saved time and progress, and the report against the
 * stored rows. setUp clears shared static state, downloads the subject's materials and opens the
 * screen, so each test starts on the first material of a fresh activity. Helpers such as goTo,
 * row, completion and idle act on that one activity and on the main looper. Tests make time pass
 * either by idling the looper clock or by moving the session's start times back.
 */
package app.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomActivity;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.act.FullScreenVideoActivity;
import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.zenvotro.nicev.NicePdfViewer;
import com.zenvotro.nicev.NoteProgressIndicator;
import com.zenvotro.nicev.RoundIndicator;

import app.calc.PollingScheduler;
import app.db.ops.DialogHelper;
import app.settings.AppSettings;
import app.tasks.TaskRunner;
import exam.ContentItem;
import util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import stubs.MainScreen;
import web.WebViewShadow;

/** The subject classroom jobs, from a subject card of ClassroomActivity, against the LAN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomSubjectTest {
    /**
     * The lecture code the stored rows are kept under; row() looks them up by it, and the
     * saved-state key is built from it.
     */
    static final String CLASS = "vc-1001bio101";
    ClassroomActivity room;
    ActivityController<ClassroomSubjectActivity> controller;
    ClassroomSubjectActivity activity;

    @Before
    public void setUp() throws Exception {
        // Shared static state is cleared first, so whatever an earlier test left behind is not
        // seen by this one.
        VirtualClassTest.clearStatics();
        PollingScheduler.instance = null;
        Harness.useStandIns();
        room = downloaded();
        open();
    }

    /** Logs VC-1001 in to its class and downloads Cell Biology's materials; gives the subject list. */
    static ClassroomActivity downloaded() throws Exception {
        ClassroomActivity room = new VirtualClassTest().classroom("VC-1001", -1);
        // The download runs in the background; waiting for its success toast makes sure the files
        // exist before any card is opened.
        VirtualClassTest.holder(room, 0).downloadButton.performClick();
        VirtualClassTest.awaitToast("Successfully downloaded Cell Biology Materials");
        return room;
    }

    /** Taps Cell Biology's card and builds the subject classroom it starts. */
    static ActivityController<ClassroomSubjectActivity> open(ClassroomActivity room) throws Exception {
        // The card click only asks for the activity to start; started() picks up that intent, and
        // setup() builds the activity through create, start and resume.
        VirtualClassTest.holder(room, 0).rootView.performClick();
        ActivityController<ClassroomSubjectActivity> controller = Robolectric.buildActivity(ClassroomSubjectActivity.class, VirtualClassTest.started(room, ClassroomSubjectActivity.class)).setup();
        ClassroomSubjectActivity activity = controller.get();
        // The materials load after setup returns, so the test waits until the viewer panel and its
        // first viewer exist before using them.
        Harness.await(() -> activity.viewerPanel != null && activity.viewerPanel.currentViewer != null);
        return controller;
    }

    /**
     * Sets the fields every test uses; it is called again after destroy to reopen the screen
     * within the same test.
     */
    void open() throws Exception {
        controller = open(room);
        activity = controller.get();
    }

    String label() {
        return activity.viewerPanel.topicLabel.getText().toString();
    }

    ContentItem current() {
        return activity.navigator.selection.current();
    }

    /** Next until the material code is current. */
    void goTo(String code) {
        while (!current().code.equals(code)) activity.viewerPanel.nextButton.performClick();
        // The code must be in the shown list and after the current material, since Next does
        // nothing on the last one and the loop would not end. Idling afterwards lets the work
        // posted for the new material run before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the stored row, not the session's copy, so checks on it see only what has been written
     * to the database.
     */
    static LectureActivityTable row(String code) {
        return AppDB.getDatabase().getLectureDao().findByLectureAndMaterial(CLASS, code);
    }

    /**
     * Advances the main looper clock by ms and runs every delayed task that falls due, which lets
     * timers such as the heartbeat and media reports fire.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The completion of the current material as the session keeps it. */
    int completion() {
        // The session's in-memory table for the current item; it can differ from row() until the
        // session writes it.
        return activity.navigator.tables.get(current()).CompletionLevel;
    }

    @Test
    public void openingKeepsARowPerMaterialAndReopensTheSavedMaterial() throws Exception {
        // A fresh open shows the first material. The database holds one row for each of the nine
        // materials, and the session's tables map each item to that same row by Id.
        assertEquals("1/9: The Cell", label());
        assertEquals(9, AppDB.getDatabase().getLectureDao().findByLecture(CLASS).size());
        for (ContentItem item : activity.navigator.selection.items)
            assertEquals(row(item.code).Id, activity.navigator.tables.get(item).Id);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("lc_mat") instanceof LectureMaterialFragment);
        // the heartbeat carries the class's rows while the subject is open
        Instant since = Instant.now();
        // since is taken before the wait, so only a heartbeat sent after this point counts. Each
        // pass idles one second of looper time to give the scheduler a chance to send a beat.
        Harness.await(() -> {
            idle(1000);
            return lecturesInLastHeartbeat(since) != null;
        });
        // activity_table carries one entry for each of the nine material rows.
        assertEquals(9, ((List<?>) lecturesInLastHeartbeat(since).get("activity_table")).size());
        assertEquals("BIO101", lecturesInLastHeartbeat(since).get("content_code"));
        // left on the third material; a new process reads the content again and opens it there
        goTo("cb-03");
        // Destroying the screen saves where it was. Clearing the shared worker before reopening
        // makes the reopen read the content again, and the label then comes from the saved third
        // material.
        controller.pause().stop().destroy();
        CommonUtils.worker = null;
        open();
        assertEquals("3/9: Cell Diagram", label());
    }

    /** The "lectures" entry of the stand-in's last heartbeat if it came after since, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> lecturesInLastHeartbeat(Instant since) {
        // The whole heartbeat log is parsed by Gson as a list of maps, and only the last beat is
        // examined. Any failure gives null: a missing file, an empty list (get(-1) throws) or a
        // bad time. That null lets a caller's await keep polling until a beat appears.
        try {
            List<Map<String, Object>> beats = new Gson().fromJson(new String(Files.readAllBytes(MainScreen.HEARTBEATS.toPath())), List.class);
            Map<String, Object> beat = beats.get(beats.size() - 1);
            // A beat older than since was sent before the check began, so it counts as no beat.
            if (Instant.parse((String) beat.get("time")).isBefore(since)) return null;
            return (Map<String, Object>) ((Map<String, Object>) beat.get("entries")).get("lectures");
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void previousAndNextFollowTheList() throws Exception {
        View previous = activity.viewerPanel.prevButton, next = activity.viewerPanel.nextButton;
        // Previous is hidden on the first material.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        next.performClick();
        assertEquals("2/9: Cell Parts", label());
        // The title is the topic and the subtitle is "subject > unit" of the current material, so
        // both change when the unit changes.
        assertEquals("Structure", activity.toolbar.getTitle().toString());
        assertEquals("Cell Biology > Cells", activity.toolbar.getSubtitle().toString());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // The view count is written in the background, so the test waits for it instead of reading
        // it at once.
        Harness.await(() -> row("cb-02").ViewCount == 1);
        goTo("cb-09");
        assertEquals("9/9: Cell Essay", label());
        assertEquals("Tests", activity.toolbar.getTitle().toString());
        assertEquals("Cell Biology > Practice", activity.toolbar.getSubtitle().toString());
        // On the last material Next is invisible, and the click that follows does nothing, so the
        // label stays at 9/9.
        assertEquals(View.INVISIBLE, next.getVisibility());
        next.performClick();
        assertEquals("9/9: Cell Essay", label());
        previous.performClick();
        assertEquals("8/9: Cell Quiz", label());
        // The eighth material is a test, so the panel now holds the test viewer.
        assertTrue(activity.viewerPanel.currentViewer instanceof LectureTestViewer);
        previous.performClick();
        // cb-08 was shown twice, once when goTo passed it on the way to cb-09 and once when
        // Previous came back to it; the count is checked after leaving it again.
        Harness.await(() -> row("cb-08").ViewCount == 2);
    }

    @Test
    public void topicMenuOpensTheTappedMaterialAndPausesActiveTime() throws Exception {
        LectureMaterialFragment panel = activity.viewerPanel;
        // Opening the topic menu pauses active time, which shows as resumed turning false.
        activity.findViewById(R.id.show_menu_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(panel.menuDialog.isShowing());
        assertFalse(activity.navigator.resumed);
        // Position 0 of the menu list is the Cells > Structure topic. Its first cell is the first
        // material: the indicator shows it complete as 1 (a 0 to 1 scale, where the session keeps
        // 0 to 100), and its focus bar marks it as current.
        TopicViewHolder structure = (TopicViewHolder) panel.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("Cells", structure.unitView.getText().toString());
        assertEquals("Structure", structure.topicView.getText().toString());
        View cell = structure.container.getChildAt(0);
        NoteProgressIndicator done = cell.findViewById(R.id.indicator);
        assertEquals(1f, done.getCompletionLevel(), 0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.focus_bar).getVisibility());
        TopicViewHolder media = (TopicViewHolder) panel.recyclerView.findViewHolderForAdapterPosition(1);
        View heartbeat = media.container.getChildAt(0);
        assertEquals("Heartbeat", ((TextView) heartbeat.findViewById(R.id.name_box)).getText().toString());
        NoteProgressIndicator indicator = heartbeat.findViewById(R.id.indicator);
        // The indicator's icon is a key of DialogHelper.extensionIcons, and the extension list
        // under that key includes .wav for the audio material.
        assertTrue(Arrays.asList(DialogHelper.extensionIcons.get(indicator.getIcon())).contains(".wav"));
        assertEquals(0f, indicator.getCompletionLevel(), 0);
        // Tapping a material opens it, closes the menu (menuDialog becomes null) and resumes
        // active time.
        heartbeat.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5/9: Heartbeat", label());
        assertNull(panel.menuDialog);
        assertTrue(activity.navigator.resumed);
        // Tapping the topic label opens the menu as well.
        panel.topicLabel.performClick();
        assertTrue(panel.menuDialog.isShowing());
    }

    @Test
    public void webViewerShowsHtmlTextAndImage() throws Exception {
        // The first material is HTML and is loaded unchanged: the data given to
        // loadDataWithBaseURL equals the file's bytes. Showing it once is enough for completion to
        // be 100.
        WebView web = (WebView) ((DocumentMaterialViewer) activity.viewerPanel.currentViewer).view;
        String html = new String(Files.readAllBytes(current().getFile().toPath()));
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(100, completion());
        goTo("cb-02");
        // cb-02 is plain text: line breaks become <br>, and & and < become entities, so the text
        // is not read as markup.
        String text = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(text.contains("Parts of a cell<br>Membrane:"));
        assertTrue(text.contains("holds the DNA &amp; directs the cell (a &lt; b is not markup here)."));
        goTo("cb-03");
        // cb-03 is an image, wrapped in a full-width img tag with a data URI. It too is complete
        // once shown.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img style=\"width:100%;\" alt=\"Image\" src=\"data:image/"));
        assertEquals(100, completion());
    }

    /** A drag on the pages from y to y + dy. */
    static void drag(View view, float y, float dy) {
        // All four events share the down time t and keep x at 100, so only the vertical scroll
        // changes. A short first move and then the full move reach y + dy; a negative dy moves the
        // content up and shows later pages.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void pdfCompletionFollowsThePagesSeen() throws Exception {
        goTo("cb-04");
        NicePdfViewer pdf = (NicePdfViewer) ((DocumentMaterialViewer) activity.viewerPanel.currentViewer).view;
        // Pages are rendered in the background, so the test waits for the first page bitmap.
        Harness.await(() -> pdf.pageBitmap != null);
        // The PDF has two pages of 420 by 240. With only the first page seen, completion is 50:
        // one page seen out of two.
        assertEquals(2, pdf.pdfRenderer.getPageCount());
        assertEquals(420, pdf.pageWidth);
        assertEquals(240, pdf.pageHeight);
        assertEquals(50, completion());
        // Dragging up 300 px from y 400 brings page 1 (counted from 0) to the top. Both pages have
        // now been seen, so completion reaches 100.
        drag(pdf, 400, -300);
        assertEquals(1, pdf.firstVisiblePage);
        assertTrue(pdf.userScrolled);
        assertEquals(100, completion());
        // Dragging back to page 0 leaves completion at 100, because going back does not lower it.
        drag(pdf, 100, 300);
        assertEquals(0, pdf.firstVisiblePage);
        assertEquals(100, completion());
        // After the two pages were seen, the loaded activity reports 2 for both page and
        // pageViewCount.
        assertEquals(2, activity.navigator.loadActivity().page);
        assertEquals(2, activity.navigator.loadActivity().pageViewCount);
    }

    @Test
    public void audioIsServedByTheAppAndReportsItsTimeEvery5s() throws Exception {
        goTo("cb-05");
        // The audio plays in a WebView whose sources the app serves, and the first URL it served
        // ends with the file's name.
        WebView web = (WebView) ((MaterialViewer) activity.viewerPanel.currentViewer).viewOrSaveButton;
        WebViewShadow engine = Shadow.extract(web);
        assertTrue(engine.served.get(0).endsWith("/heartbeat.wav"));
        // 200 ms of looper time gives position 200. At 5000 ms in all, the player is asked for
        // elapsedTime through JavaScript, which is the 5-second report.
        engine.play();
        idle(200);
        assertEquals(200, engine.position());
        idle(4800);
        assertEquals("elapsedTime", ((ShadowWebView) engine).getLastEvaluatedJavascript());
        // The reply is handled on the main looper. After it the material is complete and the saved
        // videoTime is 0.4.
        ShadowLooper.idleMainLooper();
        assertEquals(100, completion());
        assertEquals(0.4, activity.navigator.loadActivity().videoTime, 0);
    }

    @Test
    public void videoResumesAtTheSavedTimeAndCompletesAt99Percent() throws Exception {
        goTo("cb-06");
        VideoMaterialViewer video = (VideoMaterialViewer) activity.viewerPanel.currentViewer;
        ShadowLooper.idleMainLooper();
        // The video is 1000 ms long, so a position of 500 ms gives completion 50 and a videoTime
        // of 0.5.
        assertEquals(1000, video.videoView.getDuration());
        video.videoView.start();
        idle(400);
        video.videoView.seekTo(500);
        ShadowLooper.idleMainLooper();
        assertEquals(50, completion());
        assertEquals(0.5, activity.navigator.loadActivity().videoTime, 0.001);
        // left and opened again: it starts at 0.5 s
        activity.viewerPanel.prevButton.performClick();
        activity.viewerPanel.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(500, video.videoView.getCurrentPosition());
        video.videoView.start();
        // A seek to 990 ms, 99 percent of the length, counts as complete. The saved time goes back
        // to 0, so a later open starts from the beginning.
        video.videoView.seekTo(990);
        ShadowLooper.idleMainLooper();
        assertEquals(100, completion());
        assertEquals(0, activity.navigator.loadActivity().videoTime, 0);
        // watched again from 0.5 s: the position is kept, the completion stays the highest
        video.videoView.seekTo(500);
        ShadowLooper.idleMainLooper();
        assertEquals(100, completion());
        assertEquals(0.5, activity.navigator.loadActivity().videoTime, 0.001);
    }

    @Test
    public void fullScreenVideoGivesBackItsTimeAndWatchTime() throws Exception {
        goTo("cb-06");
        VideoMaterialViewer video = (VideoMaterialViewer) activity.viewerPanel.currentViewer;
        ShadowLooper.idleMainLooper();
        video.videoView.start();
        // After 300 ms of play, the full-screen button starts the full-screen activity for a
        // result with request code 37 and passes the position in seek_to.
        idle(300);
        activity.findViewById(R.id.full_screen_button).performClick();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(37, asked.requestCode);
        Intent intent = asked.intent;
        assertEquals(300, intent.getIntExtra("seek_to", 0));
        // The full-screen activity is built from that same intent and starts at 300 ms.
        ActivityController<FullScreenVideoActivity> full = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(300, full.get().videoView.getCurrentPosition());
        full.get().videoView.start();
        idle(1000);
        // Back finishes it with RESULT_OK. 300 ms plus 1000 ms more of play passes the 1000 ms
        // length, so progress comes back as 100.
        full.get().onBackPressed();
        assertTrue(full.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(full.get()).getResultCode());
        Intent result = shadowOf(full.get()).getResultIntent();
        assertEquals(100, result.getIntExtra("progress", 0));
        // receiveResult hands the result to the subject screen. It takes completion 100, resets
        // videoTime to 0 and stores the returned watch_time.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(100, completion());
        assertEquals(0, activity.navigator.loadActivity().videoTime, 0);
        assertEquals(result.getIntExtra("watch_time", 0), activity.navigator.loadActivity().watchTime);
    }

    @Test
    public void otherFileShowsItsDetailsAndSavesACopy() throws Exception {
        // A file with no viewer shows its extension and size and is complete once shown. The texts
        // keep the padding spaces exactly as laid out.
        goTo("cb-07");
        assertEquals(100, completion());
        assertTrue(Harness.texts(activity.viewerPanel.viewerContainer).containsAll(Arrays.asList("   File Extension: .csv   ", "   File Size: 55B")));
        // Save asks the system to create a document (request code 83), with the file's name as the
        // suggested title.
        activity.findViewById(R.id.save_button).performClick();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.getAction());
        assertEquals(83, asked.requestCode);
        assertEquals("lab.csv", asked.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = Uri.parse("content://documents/lab-copy.csv");
        boolean[] closed = new boolean[1];
        // This stream records close() so the test can check that the output is closed after
        // writing. The content resolver shadow returns it for the chosen Uri.
        ByteArrayOutputStream copy = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        shadowOf(activity.getContentResolver()).registerOutputStream(document, copy);
        // Returning that Uri as the result makes the screen copy the file there. The copy must
        // equal the file, the stream must be closed, and fileSaved must be set.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(new String(Files.readAllBytes(current().getFile().toPath())), copy.toString());
        assertTrue(closed[0]);
        assertTrue(activity.navigator.loadActivity().fileSaved);
    }

    /** Chooses unit in the Filter menu's list; gives what the list offered. */
    List<Object> filter(String unit) {
        // Opens the Filter dialog from the options menu and collects the adapter's items in order.
        // It then clicks the item equal to unit by its index, both as position and as id.
        shadowOf(activity).clickMenuItem(R.id.filterActionMenu);
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) offered.add(list.getAdapter().getItem(i));
        list.performItemClick(null, offered.indexOf(unit), offered.indexOf(unit));
        ShadowLooper.idleMainLooper();
        return offered;
    }

    @Test
    public void filterLimitsTheMaterialsToAUnit() throws Exception {
        // Filtering to Cells leaves six materials under two keys written unit>topic. The current
        // material stays because it is still in the list.
        assertEquals(Arrays.asList("All", "Cells", "Practice"), filter("Cells"));
        assertEquals(6, activity.navigator.lectureItems.size());
        assertEquals("The Cell", current().title);
        assertEquals(Arrays.asList("Cells>Structure", "Cells>Media"), activity.navigator.subjectKeys);
        goTo("cb-06");
        // Numbering counts within the filtered list: cb-06 is 6 of 6 and the last, so Next is
        // hidden.
        assertEquals("6/6: Cell Division", label());
        assertEquals(View.INVISIBLE, activity.viewerPanel.nextButton.getVisibility());
    }

    @Test
    public void filterOpensTheFirstRemainingMaterialWhenTheCurrentIsFilteredOut() throws Exception {
        // The current material is not in Practice, so the first Practice material opens, numbered
        // 1 of 3 and with Previous hidden. Back on All, all nine materials return and the opened
        // one stays current.
        filter("Practice");
        assertEquals("1/3: Lab Measurements", label());
        assertEquals(View.INVISIBLE, activity.viewerPanel.prevButton.getVisibility());
        filter("All");
        assertEquals(9, activity.navigator.lectureItems.size());
        assertEquals("Lab Measurements", current().title);
    }

    AutoCompleteTextView search(String text) {
        // Opens the search dialog, takes the first AutoCompleteTextView found under its decor
        // view, types the text and confirms. The box is returned so a test can type again and read
        // its suggestions.
        shadowOf(activity).clickMenuItem(R.id.searchNoteActionMenu);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView box = (AutoCompleteTextView) find(dialog.getWindow().getDecorView(), AutoCompleteTextView.class).get(0);
        box.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return box;
    }

    @Test
    public void searchOpensTheChosenNote() throws Exception {
        // The query has spaces around it and is in lower case, yet it opens cb-04, Cell Handout.
        AutoCompleteTextView box = search(" structure: cell handout ");
        assertEquals("4/9: Cell Handout", label());
        // typed "cell", it offers the notes (the tests left out) as "<SEGMENT>: <TITLE>"
        box.setText("cell");
        // Suggestions arrive later, so the test waits for five of them. They are the notes whose
        // title holds "cell", in upper case as SEGMENT: TITLE, with the two test materials left
        // out.
        Harness.await(() -> box.getAdapter().getCount() == 5);
        assertEquals("STRUCTURE: THE CELL", box.getAdapter().getItem(0));
        assertEquals("MEDIA: CELL DIVISION", box.getAdapter().getItem(4));
        // A test material typed in full is not found: an error message is shown and the current
        // material stays.
        search("Tests: Cell Quiz");
        assertEquals("Search Lecture Notes: Selected topic does not exists.", VirtualClassTest.message());
        assertEquals("4/9: Cell Handout", label());
    }

    @Test
    public void timeAndCompletionAreSavedAsMaterialsChangeOnPauseAndOnLeaving() throws Exception {
        // Moving a start time back by N seconds makes the session count N more seconds at its next
        // save, without waiting. The total clock gets 30 + 10 = 40 and the active clock only 20,
        // since opening the menu paused active time before the last 10.
        LectureSession session = activity.navigator;
        // 30 s on the first material, 10 of them with the topic menu open
        session.timeSpentStart -= 30;
        session.activeStart -= 20;
        activity.findViewById(R.id.show_menu_button).performClick();
        ShadowLooper.idleMainLooper();
        session.timeSpentStart -= 10;
        ((TopicViewHolder) activity.viewerPanel.recyclerView.findViewHolderForAdapterPosition(0)).container.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        Harness.await(() -> row("cb-01").TimeSpent >= 40);
        assertTrue(row("cb-01").ActiveTimeSpent >= 20 && row("cb-01").ActiveTimeSpent < 25);
        assertEquals(100, row("cb-01").CompletionLevel);
        // 15 s on the second, then the screen pauses
        session.timeSpentStart -= 15;
        session.activeStart -= 15;
        controller.pause().stop();
        Harness.await(() -> row("cb-02").TimeSpent >= 15);
        assertTrue(row("cb-02").ActiveTimeSpent >= 15);
        // 5 s more, then the screen is left
        controller.start().resume();
        session.timeSpentStart -= 5;
        controller.pause().stop().destroy();
        Harness.await(() -> row("cb-02").TimeSpent >= 20);
        // Leaving takes the class's lectures entry out of the scheduler, so later heartbeats no
        // longer carry it.
        assertFalse(PollingScheduler.getInstance().entries.containsKey("lectures"));
        // The saved state maps the subject to its material's index counted from 0, so "1" is
        // cb-02.
        String saved = new TaskRunner(10, AppSettings.lectureFolder).load(LectureActivityTable.CreateStateKey(CLASS)).value.toString();
        assertTrue(saved, saved.contains("\"Cell Biology\":\"1\""));
    }

    @Test
    public void progressReportShowsTheSubjectsBoxesAndShares() throws Exception {
        goTo("cb-02");
        shadowOf(activity).clickMenuItem(R.id.progressReportMenu);
        // The report is built in the background; waiting on its title keeps the test from reading
        // an earlier dialog.
        Harness.await(() -> "Cell Biology Progress Report".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(report.isShowing());
        List<String> texts = Harness.texts(report.getWindow().getDecorView());
        // 22% matches two complete materials out of nine (200 / 9 ≈ 22.2). Two of the seven file
        // materials and none of the two tests are done. The scores are 0 of 200 for two tests of
        // 100 each, and 0 of the PDF's 2 pages were viewed.
        for (String box : new String[]{"Completion Level", "22%", "Completed Files", "2/7", "Completed Tests", "0/2",
                "First Attempt Score", "0/200", "Best Attempt Score", "Page View Count", "0/2", "Time Spent", "Active Time Spent"})
            assertTrue(box + " in " + texts, texts.contains(box));
        // every ring on the scale of 0 to 1
        for (View ring : find(report.getWindow().getDecorView(), RoundIndicator.class))
            assertFalse(((RoundIndicator) ring).getCompletionLevel() + "", ((RoundIndicator) ring).getCompletionLevel() > 1);
        // The positive button shares the report as plain text through a chooser. The chooser's
        // EXTRA_INTENT is an ACTION_SEND whose text begins with the same lines the dialog shows.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cell Biology Progress Report\nCompletion Level: 22%\nCompleted Files: 2/7"));
    }

    @Test
    public void backBeforeTheMaterialsHaveLoadedClosesTheScreen() throws Exception {
        // A task that waits on the latch holds a BACKGROUND thread until countDown. Work queued
        // behind it on that executor then waits, so back is pressed on the second screen before
        // its materials have loaded.
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        TaskRunner.BACKGROUND.execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
        ClassroomSubjectActivity early = Robolectric.buildActivity(ClassroomSubjectActivity.class, activity.getIntent()).setup().get();
        early.onBackPressed();
        held.countDown();
        assertTrue(early.isFinishing());
    }

    /** The views of a type under view. */
    static List<View> find(View view, Class<?> type) {
        // Depth-first with the parent before its children, so results come in layout order. The
        // root itself is included when it matches.
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    @Test
    public void aSaveThatCannotWriteClosesTheDocumentAndSaysSo() throws Exception {
        // This stream throws on the first byte written. The screen must still close it, show the
        // error toast and leave fileSaved false.
        goTo("cb-07");
        activity.findViewById(R.id.save_button).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri document = Uri.parse("content://documents/full-disk.csv");
        boolean[] closed = new boolean[1];
        shadowOf(activity.getContentResolver()).registerOutputStream(document, new java.io.OutputStream() {
            @Override
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("No space left on device");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(closed[0]);
        VirtualClassTest.awaitToast("Unable to save the file");
        assertFalse(activity.navigator.loadActivity().fileSaved);
    }

    @Test
    public void aDamagedPdfOpensWithoutProgress() throws Exception {
        // The PDF's file is overwritten with plain text before it is opened, so rendering it
        // cannot succeed.
        for (ContentItem item : activity.navigator.selection.items)
            if (item.code.equals("cb-04")) Files.write(item.getFile().toPath(), "not a PDF".getBytes());
        goTo("cb-04");
        // The page is still recorded as 1 while pdfRenderer stays null and completion stays 0.
        Harness.await(() -> activity.navigator.loadActivity().page == 1);
        assertNull(((NicePdfViewer) ((DocumentMaterialViewer) activity.viewerPanel.currentViewer).view).pdfRenderer);
        assertEquals(0, completion());
    }
}
