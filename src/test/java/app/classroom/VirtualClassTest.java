/*
 * Robolectric tests that drive the Virtual Class flow end to end. Each test starts MainActivity,
 * clicks the tile, types a registration number and proceeds, then follows either the class choice
 * dialog or the direct jump into ClassroomActivity and its subject list. Most helpers share the
 * `main` field that logIn sets, so started(Class) works only after logIn has run. Asynchronous
 * imports, downloads and dialogs are waited for through Harness.await polling. Database rows are
 * written by progress() and counted by rows(); both build the lecture code as the lower-cased
 * regno followed by the lower-cased content code.
 */
package app.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomActivity;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.act.MainActivity;
import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

import app.cache.CacheEntry;
import app.calc.DownloadQueue;
import app.notifications.DownloadManager;
import app.settings.AppSettings;
import app.tasks.TaskRunner;
import util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.VirtualClass;

/** The Virtual Class jobs, from MainActivity's tile, against the LAN stand-in (stubs/data/class). */
@RunWith(RobolectricTestRunner.class)
public class VirtualClassTest {
    /**
     * Replaced by a freshly built MainActivity on every logIn call. started(Class) and the
     * download test read it, so both depend on the most recent logIn.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        clearStatics();
        // Deleting the progress file means the upload test's read of it sees only rows uploaded
        // within that test.
        VirtualClass.PROGRESS.delete();
        Harness.useStandIns();
    }

    /** What a new process starts with; the JVM keeps these statics between tests. */
    static void clearStatics() {
        CommonUtils.worker = null;
        AppDB.instance = null;
        DataImporter.instance = null;
        // A fresh DownloadManager makes the download test's lastId of 1 count only downloads from
        // that test.
        DownloadManager.instance = null;
        // The queue, its busy flag and its current item are cleared together, so the first
        // download click in a test gets "Download Started" rather than "Download In Progress".
        DownloadQueue.queue.clear();
        DownloadQueue.busy = false;
        DownloadQueue.current = null;
    }

    /** Opens the Virtual Class tile, types regno and proceeds. */
    RegnoFragment logIn(String regno) {
        // Tests that log in twice get a new activity and a new fragment each time. setup() runs
        // the activity up to resumed, and idling the looper runs the posted work that builds the
        // tile views.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Harness.find gives the view showing the text. The click listener can sit on an ancestor,
        // so the loop climbs parents until it reaches one that has a listener.
        View tile = Harness.find(main.getWindow().getDecorView(), "Virtual Class");
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();
        ShadowLooper.idleMainLooper();
        // Read after idling, so the fragment installed by the tile click is the one returned.
        RegnoFragment fragment = main.virtualClassFragment;
        fragment.regnoBox.setText(regno);
        // No idling follows the click; callers wait for its results themselves.
        main.findViewById(R.id.proceed_button).performClick();
        return fragment;
    }

    /** Waits for the app to start the activity cls (it also asks for permissions) and gives its intent. */
    Intent started(Class<?> cls) throws Exception {
        return started(main, cls);
    }

    static Intent started(android.app.Activity activity, Class<?> cls) throws Exception {
        // A one-element array lets the lambda record the match.
        Intent[] found = new Intent[1];
        Harness.await(() -> {
            // Drains every queued started intent, not only the first, because the app can start
            // other activities first, such as the permission request. The last matching intent
            // wins, and await repeats until one is found.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The "Select Class" list once it shows, or null. */
    static ListView classChoice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an androidx AlertDialog that is still showing counts. Any other latest dialog, or a
        // dismissed one, gives null, so callers can poll with Harness.await.
        return dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : null;
    }

    /** Logs in, chooses the class at index pick (-1: the only class opens at once), opens the subject list. */
    ClassroomActivity classroom(String regno, int pick) throws Exception {
        logIn(regno);
        // A pick of -1 skips the dialog, because a candidate with a single class is sent straight
        // to ClassroomActivity.
        if (pick >= 0) {
            Harness.await(() -> classChoice() != null);
            classChoice().performItemClick(null, pick, pick);
        }
        // Robolectric records the start request but does not launch the activity, so
        // ClassroomActivity is built here from the captured intent.
        ClassroomActivity room = Robolectric.buildActivity(ClassroomActivity.class, started(ClassroomActivity.class)).setup().get();
        // Waits until the adapter exists, per-subject progress has loaded and row 0 is bound, so
        // callers can use holder(room, 0) at once.
        Harness.await(() -> room.adapter != null && room.adapter.progressBySubject.size() > 0 && holder(room, 0) != null);
        return room;
    }

    static LectureViewHolder holder(ClassroomActivity room, int position) {
        // Null for a position that has no bound view holder yet.
        return (LectureViewHolder) room.recyclerView.findViewHolderForAdapterPosition(position);
    }

    static void awaitToast(String text) throws Exception {
        Harness.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Runs work posted after the toast before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The latest message dialog as "title: message". */
    static String message() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Gives a single string, so tests can poll for one exact title and message pair with
        // equals.
        return dialog.getTitle() + ": " + dialog.getMessage();
    }

    /** An activity row and a test row of a material, as the subject classroom keeps them. */
    static void progress(String regno, String content, String material) {
        LectureActivityTable row = new LectureActivityTable();
        LectureTestTable test = new LectureTestTable();
        row.Regno = test.Regno = regno;
        row.ContentCode = test.ContentCode = content;
        // For "VC-1001" and "BIO101" this gives "vc-1001bio101", the key the upload test looks for
        // in the uploaded file.
        row.LectureCode = test.LectureCode = regno.toLowerCase() + content.toLowerCase();
        row.MaterialCode = test.MaterialCode = material;
        // A completion of 90 on one material, spread over a subject's 9 materials, gives the 10%
        // ring in the subject-list test.
        row.CompletionLevel = 90;
        test.AttemptCount = 1;
        LectureActivityTable.InsertOrUpdate(List.of(row));
        LectureTestTable.InsertOrUpdate(List.of(test));
    }

    static int rows(String regno, String content, String material) {
        String code = regno.toLowerCase() + content.toLowerCase();
        // Counts every activity row of the whole lecture plus the test rows for just this
        // material. One progress() call therefore reads as 2, and 0 means both rows are gone.
        return AppDB.getDatabase().getLectureDao().findByLecture(code).size()
                + AppDB.getDatabase().getLectureTestDao().findByLectureAndMaterials(code, List.of(material)).size();
    }

    static void choose(String item) {
        ListView list = classChoice();
        // Clicks each item whose text matches exactly; when nothing matches, nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(item)) list.performItemClick(null, i, i);
    }

    @Test
    public void logInImportsTheCandidateAndSavesTheClassList() throws Exception {
        // A value the input box rejects sets inputError and opens no dialog.
        RegnoFragment fragment = logIn("ab");
        assertTrue(fragment.inputBox.inputError);
        assertNull(ShadowDialog.getLatestDialog());
        fragment = logIn("VC-1001");
        assertFalse(fragment.inputBox.inputError);
        // A non-empty photo file is the sign that the candidate import has finished.
        Harness.await(() -> new File(AppSettings.photoFolder, "VC-1001.png").length() > 0);
        assertEquals("Biology Basics", fragment.classList.classes.get(0).contentName);
        assertEquals("Ada Obi", CandidateTable.GetAll().get(0).Name);
        // The class list is saved under a file in the lecture folder, named by
        // CandidateTable.CreateRegnoHash of the regno.
        assertTrue(new File(AppSettings.lectureFolder, CandidateTable.CreateRegnoHash("VC-1001") + ".txt").exists());
    }

    @Test
    public void oneClassOpensAtOnceSeveralAskWhichOne() throws Exception {
        // VC-1001 has one class, so ClassroomActivity starts with no dialog.
        logIn("VC-1001");
        started(ClassroomActivity.class);
        assertEquals("BIO101", DataImporter.instance.selectedClass);
        // VC-1002 has two classes, so a choice list appears. Items keep the server's order, and
        // index 1 selects CHM101.
        logIn("VC-1002");
        Harness.await(() -> classChoice() != null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView list = classChoice();
        assertEquals("Biology Basics", list.getAdapter().getItem(0).toString());
        assertEquals("Introductory Chemistry", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        started(ClassroomActivity.class);
        assertEquals("CHM101", DataImporter.instance.selectedClass);
    }

    @Test
    public void downloadsTheClassOnceThenOpensItDirectly() throws Exception {
        classroom("VC-1001", -1);
        File content = new File(AppSettings.contentFolder, "BIO101");
        // Only the length of the saved hash text is checked.
        assertEquals(64, new String(Files.readAllBytes(new File(content, "file_hash.txt").toPath())).length());
        assertTrue(new File(content, "res/bio101/lecture/note.tds").isFile());
        // One download was issued for the class, and no notification is left once it completes.
        assertEquals(1, DownloadManager.getInstance().lastId);
        assertTrue(shadowOf(main.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        // present now: chosen again, it opens without asking the server
        main.virtualClassFragment.openLecture("BIO101", "Biology Basics");
        started(ClassroomActivity.class);
        // lastId is still 1, which shows the second open issued no new download.
        assertEquals(1, DownloadManager.getInstance().lastId);
    }

    @Test
    public void subjectListShowsTheCandidatesSubjects() throws Exception {
        // Written before the room opens, so the progress rings read it when first bound.
        progress("VC-1001", "BIO101", "cb-01");
        ClassroomActivity room = classroom("VC-1001", -1);
        assertEquals("Virtual Class", room.getSupportActionBar().getTitle().toString());
        assertEquals("Biology Basics | Ada Obi", room.getSupportActionBar().getSubtitle().toString());
        assertEquals(2, room.adapter.getItemCount());
        // The number label is 1-based, so position 1 shows "#2".
        assertEquals("#2", holder(room, 1).numberText.getText().toString());
        assertEquals("Genetics", holder(room, 1).nameText.getText().toString());
        // the ring: the subject's completion over all its 9 materials, 90 / 9
        assertEquals("10%", holder(room, 0).progressBar.getText().toString());
        assertEquals("0%", holder(room, 1).progressBar.getText().toString());
        // the second candidate takes only Cell Biology in this class
        room = classroom("VC-1002", 0);
        assertEquals(1, room.adapter.getItemCount());
        assertEquals("Cell Biology", holder(room, 0).nameText.getText().toString());
    }

    @Test
    public void downloadMaterialsFetchesTheMissingFiles() throws Exception {
        ClassroomActivity room = classroom("VC-1001", -1);
        holder(room, 0).downloadButton.performClick();
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        // A second click while the first download runs is refused with a toast.
        holder(room, 0).downloadButton.performClick();
        assertEquals("Download In Progress", ShadowToast.getTextOfLatestToast());
        awaitToast("Successfully downloaded Cell Biology Materials");
        File lecture = new File(AppSettings.contentFolder, "BIO101/res/bio101/lecture");
        for (String name : new String[]{"cell.html", "cell-parts.txt", "cell.png", "handout.pdf", "heartbeat.wav", "division.mp4", "lab.csv"})
            assertTrue(name, new File(lecture, name).length() > 0);
        // The download button is hidden once every material of the subject is present.
        assertEquals(View.GONE, holder(room, 0).downloadButton.getVisibility());
        // with the server gone, the other subject's download fails
        AppSettings.serverIp = "127.0.0.2";
        holder(room, 1).downloadButton.performClick();
        Harness.await(() -> message().equals("Download Materials: Download failed when trying to download Genes > Genes"));
    }

    @Test
    public void aSubjectOpensOnceAllItsMaterialsAreThere() throws Exception {
        ClassroomActivity room = classroom("VC-1001", -1);
        // A subject whose materials are incomplete shows a dialog instead of opening.
        holder(room, 0).rootView.performClick();
        assertEquals("Cell Biology Class: You have not downloaded all Cell Biology materials", message());
        holder(room, 0).downloadButton.performClick();
        awaitToast("Successfully downloaded Cell Biology Materials");
        holder(room, 1).downloadButton.performClick();
        awaitToast("Successfully downloaded Genetics Materials");
        holder(room, 1).rootView.performClick();
        started(room, ClassroomSubjectActivity.class);
        // The content index passed on equals the clicked row's position, 1.
        assertEquals(1, room.contentConfig.learnContent.index);
    }

    @Test
    public void uploadProgressSendsTheClassRows() throws Exception {
        ClassroomActivity room = classroom("VC-1001", -1);
        shadowOf(room).clickMenuItem(R.id.uploadMenu);
        // The upload asks for confirmation first; the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.await(() -> message().equals("Upload Progress: there is no progress data to upload."));
        progress("VC-1001", "BIO101", "cb-08");
        // A row for another candidate in the same class, which the assertions below show is left
        // out of the upload.
        progress("VC-1002", "BIO101", "cb-08");
        shadowOf(room).clickMenuItem(R.id.uploadMenu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.await(() -> message().equals("Upload Progress: Progress uploaded: 1 material and 1 test records of Biology Basics."));
        String kept = new String(Files.readAllBytes(VirtualClass.PROGRESS.toPath()));
        assertTrue(kept.contains("\"vc-1001bio101\"") && !kept.contains("vc-1002"));
        // on another device the next log-in brings the uploaded rows back
        AppDB.getDatabase().clearAllTables();
        logIn("VC-1001");
        Harness.await(() -> rows("VC-1001", "BIO101", "cb-08") == 2);
    }

    @Test
    public void deleteProgressOnlyKeepsTheContent() throws Exception {
        ClassroomActivity room = classroom("VC-1001", -1);
        progress("VC-1001", "BIO101", "cb-08");
        shadowOf(room).clickMenuItem(R.id.deleteMenu);
        choose("Delete Progress Only");
        Harness.await(room::isFinishing);
        // Both of the candidate's rows are gone, while the class content below stays on disk.
        assertEquals(0, rows("VC-1001", "BIO101", "cb-08"));
        assertTrue(new File(AppSettings.contentFolder, "BIO101/res/mconf.tdl").isFile());
    }

    @Test
    public void deleteWithContentGoesByClass() throws Exception {
        ClassroomActivity room = classroom("VC-1002", 0);
        progress("VC-1002", "BIO101", "cb-08");
        progress("VC-1002", "CHM101", "at-01");
        progress("VC-1001", "BIO101", "cb-08");
        // Opens the key store kept in the lecture folder, so the test can plant a state entry for
        // this candidate's BIO101 lecture and later check that it is removed.
        TaskRunner store = new TaskRunner(10, AppSettings.lectureFolder);
        store.put(new CacheEntry("cb-01", LectureActivityTable.CreateStateKey("vc-1002bio101")));
        shadowOf(room).clickMenuItem(R.id.deleteMenu);
        choose("Delete Both Progress And Content");
        Harness.await(room::isFinishing);
        assertEquals(0, rows("VC-1002", "BIO101", "cb-08"));
        // Rows of the candidate's other class, and of other candidates in the deleted class, are
        // kept.
        assertEquals(2, rows("VC-1002", "CHM101", "at-01"));
        assertEquals(2, rows("VC-1001", "BIO101", "cb-08"));
        assertFalse(new File(AppSettings.contentFolder, "BIO101").exists());
        assertFalse(CommonUtils.getWorker().holder.toString().contains("BIO101"));
        assertFalse(store.has(LectureActivityTable.CreateStateKey("vc-1002bio101")));
        // The saved class list is rewritten with the deleted class removed.
        String saved = store.load(CandidateTable.CreateRegnoHash("VC-1002")).value.toString();
        assertTrue(saved.contains("CHM101") && !saved.contains("BIO101"));
    }

    @Test
    public void withTheServerDownTheSavedClassListServesUntilItExpires() throws Exception {
        logIn("VC-9999");
        // An unknown regno is reported by a dialog.
        Harness.await(() -> message().equals("Virtual Class: No candidate has the registration number VC-9999."));
        logIn("VC-1002");
        Harness.await(() -> classChoice() != null);
        // The server is now unreachable, and resetting the dialog record means the choice list
        // found next must come from this log-in, served from the saved class list.
        AppSettings.serverIp = "127.0.0.2";
        ShadowDialog.reset();
        logIn("VC-1002");
        Harness.await(() -> classChoice() != null);
        assertEquals("Introductory Chemistry", classChoice().getAdapter().getItem(1).toString());
        TaskRunner store = new TaskRunner(10, AppSettings.lectureFolder);
        CacheEntry saved = store.load(CandidateTable.CreateRegnoHash("VC-1002"));
        // Setting the expiry one unit before now makes the saved list count as expired, so the
        // next log-in has nothing to fall back on.
        saved.expiry = CommonUtils.now() - 1;
        store.put(saved);
        logIn("VC-1002");
        Harness.await(() -> message().equals("Virtual Class: Unable to connect."));
        assertTrue(main.virtualClassFragment.classList.classes.isEmpty());
    }

    @Test
    public void aNumberForATextFieldSkipsOnlyThatField() {
        // Gson reads every JSON number into a Map as a Double, so telegram_id reaches the
        // constructor as a number, not a string.
        java.util.Map<String, Object> map = new com.google.gson.Gson().fromJson("{\"telegram_id\": 5551234, \"name\": \"Ada Obi\"}", java.util.Map.class);
        CandidateTable candidate = new CandidateTable(map);
        assertNull(candidate.TelegramId);
        assertEquals("Ada Obi", candidate.Name);
    }
}
