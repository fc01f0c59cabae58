/*
 * Tracks one candidate's study session in a lecture: the current item, how items group by topic,
 * and the time and progress spent on each item. The constructor restores per-lecture positions
 * from a cached JSON state entry. rebuildGroups fills the topic groups from the lecture's filtered
 * items, and pause and the accumulate methods advance the timer fields. The progress methods write
 * into the LectureActivityTable mapped to the current item, so tables must hold a record for it
 * first. saveState and pause push records asynchronously, and saveState also writes the positions
 * to a file named after the state key.
 */
package app.classroom;

import com.google.gson.Gson;
import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;

import app.cache.CacheEntry;
import app.settings.AppSettings;
import app.tasks.TaskRunner;
import util.CommonUtils;
import exam.ContentConfig;
import exam.ContentItem;
import exam.LectureItem;
import exam.LectureNotes;
import exam.MapTypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Core lecture session — state, item groups, and activity persistence.
 */
public final class LectureSession {

    public final CandidateTable candidate;
    /**
     * The currently loaded class
     */
    public final ContentConfig classroom;
    /**
     * The lecture the user selected
     */
    public final LectureItem selection;
    /**
     * one state key for the lecture module
     */
    public String stateKey = "";
    /**
     * subject keys in display order
     */
    public final ArrayList<String> subjectKeys = new ArrayList<>();
    public final String placeholder = "";
    /**
     * subject key → list of items in that subject
     */
    public final HashMap<String, List<ContentItem>> itemsByKey = new HashMap<>();
    /**
     * content item → LectureActivityTable for this session
     */
    public Map<ContentItem, LectureActivityTable> tables = new HashMap<>();
    /**
     * Epoch seconds when time was last started — 0 means not started
     */
    public int timeSpentStart = 0;
    /**
     * Epoch seconds when active time was last started — 0 means not started
     */
    public int activeStart = 0;
    /**
     * Set to true on resume, false while paused
     */
    public boolean resumed = true;
    /**
     * Flat ordered list of items within the current filter
     */
    public ArrayList<ContentItem> lectureItems = new ArrayList<>();
    /**
     * Filter used when listing the lecture's items
     */
    public String subjectFilter = "";
    public String userId = "";
    public String classCode = "";

    public LectureSession(ContentConfig classroom, LectureItem lecture, CandidateTable candidate, String userId, String classCode) {
        String text = "";
        this.candidate = candidate;
        this.userId = userId;
        this.classCode = classCode;

        this.classroom = classroom;
        // The state key is derived from the class code, so each class keeps its own saved
        // positions.
        this.stateKey = LectureActivityTable.CreateStateKey(classCode);
        this.lectureItems = lecture.filterItems(subjectFilter);

        LectureNotes notes = classroom.learnContent;
        TaskRunner runner = new TaskRunner(10, AppSettings.lectureFolder);
        if (runner.hasEntry(stateKey)) {
            CacheEntry ce = runner.getEntry(stateKey);
            // The cached entry is used only if it has a value and either no expiry (0 or less) or
            // an expiry still in the future; otherwise text stays empty and nothing is restored.
            if (ce.value != null
                    && (ce.expiry <= 0 || CommonUtils.currentSeconds() <= ce.expiry)) {
                text = ce.value.toString();
            }
        }

        /* restore the saved position of each lecture and the current subject */
        try {
            if (!text.isEmpty()) {
                // Saved values are indexes keyed by lecture name, plus "__current_subject__" for
                // the selected lecture; each is clamped to the last valid index, so a saved 9 for
                // a lecture with 5 items becomes 4. A parse failure is swallowed and restoring
                // simply stops.
                Map<String, Object> state = new Gson().fromJson(text, new MapTypeToken().getType());
                if (state != null) {
                    ArrayList<LectureItem> lectures = notes.items;
                    for (LectureItem item : lectures) {
                        if (state.containsKey(item.name)) {
                            int index = CommonUtils.toInt(state.get(item.name));
                            if (index >= item.items.size()) {
                                index = item.items.size() - 1;
                            }
                            item.currentIndex = index;
                        }
                    }
                    if (state.containsKey("__current_subject__")) {
                        int index = CommonUtils.toInt(state.get("__current_subject__"));
                        notes.index = index >= lectures.size() ? lectures.size() - 1 : index;
                    }
                }
            }
        } catch (Exception ignored) {

        }

        // Once restored values are applied, the lecture passed in is made its notes' current
        // index.
        LectureNotes owner = lecture.notes;
        int position = owner.items.indexOf(lecture);
        owner.index = position >= owner.items.size() ? owner.items.size() - 1 : position;

        this.selection = lecture;
    }

    /**
     * Saves the current activity record and the lecture positions to the state file.
     */
    public final void saveState() {
        // The current item's record is pushed first; when there is no current lecture, the lookup
        // key is null.
        LectureItem current = classroom.learnContent.currentItem();
        LectureActivityTable.UpdateAllAsync(tables.get(current == null ? null : current.getCurrentItem()), null);
        String version = AppSettings.lectureFolder;
        LectureNotes notes = classroom.learnContent;
        // LinkedHashMap keeps lecture order in the JSON, with the current-subject entry last; the
        // values are strings, which CommonUtils.toInt reads back in the constructor.
        Map<String, String> stateMap = new LinkedHashMap<>();
        for (LectureItem item : notes.items) {
            stateMap.put(item.name, Integer.toString(item.getCurrentIndex()));
        }
        stateMap.put("__current_subject__", Integer.toString(notes.currentIndex()));

        String data = new Gson().toJson(stateMap);

        /* save tracking state of student */
        CacheEntry cacheEntry = new CacheEntry(data, stateKey);

        try {
            // The file is the state key plus ".txt" inside the lecture folder and is replaced on
            // each save; write errors are ignored, so a failed save loses only the positions.
            String filePath = CommonUtils.joinPath(version, (cacheEntry.key + ".txt"));
            File file = new File(filePath);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cacheEntry.serialize().getBytes());
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Only positive counters, a non-empty note and a true fileSaved flag are stored, so a
     * PageProgress with all defaults clears StateData to an empty string; page 3 with note "x"
     * gives JSON holding just page_number and note.
     */
    public final void saveActivity(PageProgress state) {
        ContentItem key = selection.getCurrentItem();
        LectureActivityTable table = tables.get(key);

        Map<String, Object> map = new HashMap<>();

        if (state.page > 0) map.put("page_number", state.page);
        if (state.videoTime > 0) map.put("video_time", state.videoTime);
        if (state.pageViewCount > 0) map.put("page_view_count", state.pageViewCount);
        if (state.watchTime > 0) map.put("watch_time", state.watchTime);

        if (!state.note.isEmpty()) map.put("note", state.note);
        if (state.fileSaved) map.put("file_saved", state.fileSaved);

        table.StateData = (map.size() == 0) ? "" : new Gson().toJson(map);
    }

    /**
     * Rebuilds progress from the StateData JSON that saveActivity writes for the same current
     * item.
     */
    public final PageProgress loadActivity() {
        ContentItem key = selection.getCurrentItem();
        LectureActivityTable table = tables.get(key);

        return new PageProgress(table.StateData);
    }

    /**
     * Completion only rises and is capped at 100: with 60 stored, a report of 40 is ignored and a
     * report of 130 stores 100.
     */
    public final void updateCompletion(int percentage) {
        ContentItem key = selection.getCurrentItem();
        percentage = Math.min(100, percentage);
        LectureActivityTable table = tables.get(key);
        if (table.CompletionLevel < percentage) {
            table.CompletionLevel = percentage;
        }
    }

    /**
     * Credits elapsed time to both counters, then persists the current item's record. Active time
     * is credited only when not already paused, so a second pause adds none.
     */
    public final void pause() {
        CommonUtils.currentSeconds();
        ContentItem key = selection.getCurrentItem();

        accumulateTimeSpent(key);
        if (resumed) accumulateActiveTime(key);
        resumed = false;
        LectureActivityTable.UpdateAllAsync(tables.get(key), null);
    }

    /**
     * Groups the filtered items by topicPath: subjectKeys keeps the order in which topics are
     * first seen, and each list keeps item order; items in topics A, B, A give keys [A, B] with
     * two items under A.
     */
    public final void rebuildGroups() {
        itemsByKey.clear();
        subjectKeys.clear();
        lectureItems = selection.filterItems(subjectFilter);
        for (ContentItem item : lectureItems) {
            String code = item.topicPath;
            if (!subjectKeys.contains(code)) {
                subjectKeys.add(code);
                itemsByKey.put(code, new ArrayList<>());
            }
            List<ContentItem> lst = itemsByKey.get(code);
            lst.add(item);
        }
    }

    /**
     * Adds the seconds since activeStart to the item's ActiveTimeSpent and moves the start to now;
     * a zero start or a null key only starts the clock. Start 1000 and now 1045 add 45.
     */
    public final void accumulateActiveTime(ContentItem key) {
        if (activeStart == 0 || key == null) {
            activeStart = (int) CommonUtils.currentSeconds();
            return;
        }
        LectureActivityTable table = tables.get(key);
        int now = (int) CommonUtils.currentSeconds();
        table.ActiveTimeSpent += (now - activeStart);
        activeStart = now;
    }

    /**
     * Works the same way as accumulateActiveTime but for TimeSpent; a non-null key must have a
     * record in tables.
     */
    public final void accumulateTimeSpent(ContentItem key) {
        if (timeSpentStart == 0 || key == null) {
            // Timer not started yet — record current time as the start, don't add anything.
            timeSpentStart = (int) CommonUtils.currentSeconds();
            return;
        }
        LectureActivityTable table = tables.get(key);
        int now = (int) CommonUtils.currentSeconds();
        table.TimeSpent += (now - timeSpentStart);
        timeSpentStart = now;
    }
}
