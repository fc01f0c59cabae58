/*
 * Stores, per lecture and material, how long a regno spent on the material, its active time, view
 * count, saved state text and completion level. The static Async helpers put the work into a task
 * run by a TaskRunner, and results reach the caller only through the callback. GetUploadData and
 * InsertOrUpdate use AppDB directly on the calling thread. GetUploadData bundles a lecture's
 * activity rows with its rows from lecture_test_table into one map. InsertOrUpdate and UpdateWith
 * form a merge path where an existing row takes incoming values only if they show no less time and
 * no fewer views.
 */
package com.gallatec.testcentreclient.db;

import android.database.Cursor;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.classroom.CompletionStats;
import app.classroom.ClassInfo;
import app.db.ops.CandidateLoadTask;
import app.db.ops.DbBatchTask;
import app.db.ops.DialogHelper;
import app.db.ops.LectureActivityDao;
import app.db.ops.LectureDataTask;
import app.db.ops.LectureStatsTask;
import app.db.ops.LectureTestDao;
import app.math.ResultCallback;

import exam.ContentItem;

import app.tasks.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtils;

@Entity(tableName = "lecture_activity_table")
public class LectureActivityTable extends BaseTable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long Id;

    @ColumnInfo(name = "regno")
    public String Regno;

    @ColumnInfo(name = "lecture_code")
    public String LectureCode;

    @ColumnInfo(name = "content_code")
    public String ContentCode;

    @ColumnInfo(name = "material_code")
    public String MaterialCode;

    @ColumnInfo(name = "material_type")
    public String MaterialType;

    @ColumnInfo(name = "subject")
    public String Subject;

    /**
     * TimeSpent and ViewCount are the two values UpdateWith compares before accepting an incoming
     * row.
     */
    @ColumnInfo(name = "time_spent")
    public int TimeSpent = 0;

    @ColumnInfo(name = "active_time_spent")
    public int ActiveTimeSpent = 0;

    @ColumnInfo(name = "view_count")
    public int ViewCount = 0;

    @ColumnInfo(name = "state_data")
    public String StateData = "";

    /**
     * IsCompleted treats a level of 100 or more as complete.
     */
    @ColumnInfo(name = "completion_level")
    public int CompletionLevel = 0;

    @ColumnInfo(name = "update_date")
    public long UpdateDate = 0;

    @ColumnInfo(name = "entry_date")
    public long EntryDate = 0;

    //Constructors

    public LectureActivityTable() {

    }

    public LectureActivityTable(Map<String, Object> item) {
        SetProperties(item);
    }

    public static void GetClassReportAsync(String classCode, String regno,
                                           List<ContentItem> materials, ResultCallback callback) {

        // A one-element array gives the task a slot it can write a CompletionStats into, since the
        // method itself returns nothing.
        CompletionStats stats [] = new CompletionStats[1];
        List<String> codeList = new ArrayList<>();

        // Codes keep the order of materials, and an empty materials list gives an empty code list.
        for(ContentItem materialInfo : materials) {
            codeList.add(materialInfo.getCode());
        }

        TaskRunner runner = new TaskRunner(
                2,
                new LectureStatsTask(classCode, codeList, regno, stats, callback)
        );
        runner.execute();
    }

    public static void GetSubjectReportAsync(String regno, Map<String, List<ContentItem>> contentMap,
                                             ResultCallback callback) {
        // The map starts empty and is handed to the task along with the content map, regno and
        // callback.
        Map<String, CompletionStats> resultMap = new HashMap<>();

        LectureDataTask task = new LectureDataTask(contentMap, resultMap, regno, callback);

        TaskRunner runner = new TaskRunner(2, task);
        runner.execute();
    }

    public static void GetUploadDataAsync(ClassInfo classInfo, String regno, ResultCallback callback) {
        Map<String, Object> result = new HashMap<>();

        // Uses the LectureDataTask constructor that takes ClassInfo, with an empty result map.
        LectureDataTask task = new LectureDataTask(classInfo, regno, result, callback);
        TaskRunner runner = new TaskRunner(2, task);
        runner.execute();
    }
    /**
     * Returns a map with the keys activity_table, test_table, regno and content_code. If the
     * lecture has no activity rows, the map is returned empty, even when test rows exist.
     */
    public static Map<String, Object> GetUploadData(ClassInfo classInfo, String regno) {
        Map<String, Object> uploadData = new HashMap<>();
        AppDB db = AppDB.getDatabase();

        // Rows are selected by lecture code only, and regno is just copied into the result.
        List<LectureActivityTable> activityList = db.getLectureDao().findByLecture(classInfo.code);

        // Test rows of the lecture are read straight from the test DAO's database
        LectureTestDao testDao = db.getLectureTestDao();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lecture_test_table WHERE lecture_code=?", 1);
        String lectureCode = classInfo.code;
        // Room binds null separately. With a null code, lecture_code=NULL is never true under SQL
        // rules, so testList ends up empty.
        if(lectureCode == null) {
            query.bindNull(1);
        }
        else {
            query.bindString(1, lectureCode);
        }
        RoomDatabase roomDb = testDao.database;
        // Room throws here if this runs inside a suspending transaction.
        roomDb.assertNotSuspendingTransaction();
        // false and null ask for no sorted copy of the cursor and no cancellation signal.
        Cursor cursor = DBUtil.query(roomDb, query, false, null);
        List<LectureTestTable> testList;
        try {
            // Columns are found by name, so their order in the table does not matter. A missing
            // column throws IllegalArgumentException before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int regnoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "regno");
            int lectureCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lecture_code");
            int contentCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content_code");
            int materialCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "material_code");
            int firstScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_score");
            int bestScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "best_score");
            int attemptCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempt_count");
            int bestAttemptNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "best_attempt_number");
            int firstResultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_result");
            int bestResultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "best_result");
            int firstTimeSpentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_time_spent");
            int bestTimeSpentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "best_time_spent");
            int firstDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "first_date");
            int bestDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "best_date");
            int lastDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_date");
            int entryDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");
            testList = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                LectureTestTable testItem = new LectureTestTable();
                testItem.Id = cursor.getLong(idIndex);
                // Text columns are checked for NULL so that a SQL NULL becomes Java null rather
                // than the field's default of "". Numeric columns are read directly.
                testItem.Regno = cursor.isNull(regnoIndex) ? null : cursor.getString(regnoIndex);
                testItem.LectureCode = cursor.isNull(lectureCodeIndex) ? null : cursor.getString(lectureCodeIndex);
                testItem.ContentCode = cursor.isNull(contentCodeIndex) ? null : cursor.getString(contentCodeIndex);
                testItem.MaterialCode = cursor.isNull(materialCodeIndex) ? null : cursor.getString(materialCodeIndex);
                testItem.FirstScore = cursor.getInt(firstScoreIndex);
                testItem.BestScore = cursor.getInt(bestScoreIndex);
                testItem.AttemptCount = cursor.getInt(attemptCountIndex);
                testItem.BestAttemptNumber = cursor.getInt(bestAttemptNumberIndex);
                testItem.FirstResult = cursor.isNull(firstResultIndex) ? null : cursor.getString(firstResultIndex);
                testItem.BestResult = cursor.isNull(bestResultIndex) ? null : cursor.getString(bestResultIndex);
                testItem.FirstTimeSpent = cursor.getInt(firstTimeSpentIndex);
                testItem.BestTimeSpent = cursor.getInt(bestTimeSpentIndex);
                testItem.FirstDate = cursor.getLong(firstDateIndex);
                testItem.BestDate = cursor.getLong(bestDateIndex);
                testItem.LastDate = cursor.getLong(lastDateIndex);
                testItem.EntryDate = cursor.getLong(entryDateIndex);
                testList.add(testItem);
            }
        }
        finally {
            // Runs even if a read throws, closing the cursor and returning the query to Room's
            // pool, so the query must not be used after this.
            cursor.close();
            query.release();
        }
        // The test rows have already been read at this point, but they are dropped when there is
        // no activity.
        if(activityList.size() == 0) return uploadData;

        uploadData.put("activity_table", activityList);
        uploadData.put("test_table", testList);
        uploadData.put("regno", regno);
        uploadData.put("content_code", classInfo.contentCode);

        return uploadData;
    }

    /**
     * Hands the items and callback to DbBatchTask with selector 1. InsertOrUpdateAsync passes 4
     * and UpdateAllAsync passes 0.
     */
    public static void InsertAsync(List<LectureActivityTable> items, Runnable callback) {
        TaskRunner runner = new TaskRunner(2,
                new DbBatchTask(items, callback, 1));
        runner.execute();
    }

    public static void InsertOrUpdateAsync(List<LectureActivityTable> items, Runnable callback) {
        TaskRunner runner = new TaskRunner(2,
                new DbBatchTask(items, callback, 4));
        runner.execute();
    }

    /**
     * Does one lookup per item, keyed by LectureCode and MaterialCode, so Regno is not part of the
     * match.
     */
    public static void InsertOrUpdate(List<LectureActivityTable> items) {
        AppDB db = AppDB.getDatabase();

        for(LectureActivityTable item : items) {
            LectureActivityTable localItem =
                    db.getLectureDao().findByLectureAndMaterial(item.LectureCode, item.MaterialCode);
            // When no row exists, the incoming item is inserted as it is, keeping its own Id.
            if(localItem == null) {
                db.getLectureDao().insert(item);
            }
            else {
                // The stored row keeps its id and is merged through UpdateWith. update runs even
                // when UpdateWith rejected the item, which rewrites the unchanged values.
                localItem.UpdateWith(item);
                db.getLectureDao().update(localItem);
            }
        }
    }

    /**
     * For example, 100 or 120 gives true and 99 gives false.
     */
    public boolean IsCompleted() {
        return (CompletionLevel >= 100);
    }

    public static void UpdateAllAsync(LectureActivityTable lecture, Runnable callback) {
        List<LectureActivityTable> items = new ArrayList<>();
        // Wraps the single row in a one-item list so that both overloads share the list path.
        items.add(lecture);
        UpdateAllAsync(items, callback);
    }

    public static void UpdateAllAsync(List<LectureActivityTable> items, Runnable callback) {
        TaskRunner runner = new TaskRunner(2,
                new DbBatchTask(items, callback, 0));
        runner.execute();
    }

    public void UpdateAsync(Runnable callback) {
        // Passes this as both of the first two arguments with selector 1.
        // LectureTestTable.UpdateAsync passes 2.
        TaskRunner runner = new TaskRunner(2,
                new CandidateLoadTask(this, this, callback, 1));
        runner.execute();
    }

    public static void GetOrCreateAsync(String classCode, String regno, String contentCode, List<ContentItem> materialList,
                                        ResultCallback callback) {
        // The map is keyed by ContentItem and starts empty. It goes to the task with the
        // materials, codes, regno and callback.
        HashMap<ContentItem, LectureActivityTable> resultMap = new HashMap<>();
        LectureActivityDao task =
                new LectureActivityDao(materialList, classCode, resultMap, regno, contentCode, callback);

        TaskRunner runner = new TaskRunner(2, task);
        runner.execute();
    }

    public void UpdateWith(LectureActivityTable item) {

        // Both values must be at least as large as the stored ones. For example, with 120 stored
        // seconds and 3 views, incoming 150 and 2 is ignored, while 150 and 3 is accepted.
        if (item.TimeSpent >= this.TimeSpent && item.ViewCount >= this.ViewCount) {
            this.TimeSpent = item.TimeSpent;
            this.ActiveTimeSpent = item.ActiveTimeSpent;
            this.ViewCount = item.ViewCount;
            this.StateData = item.StateData;
            this.CompletionLevel = item.CompletionLevel;
            // The date is stamped only when the row is accepted. Id, Regno, the code fields,
            // Subject and EntryDate are never changed here.
            this.UpdateDate = CommonUtils.now();
        }
    }

    public static String CreateStateKey(String materialCode) {
        // Keeps the hash text from index 20 onward, and throws StringIndexOutOfBoundsException if
        // the hash is shorter than 20 characters.
        return "state_" + DialogHelper.hash(materialCode).substring(20);
    }
}
