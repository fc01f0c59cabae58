/*
 * Holds one row per lecture and material with the first and best test score, attempt count, result
 * text, time spent and dates. The Async helpers give a holder and callbacks to tasks run by a
 * TaskRunner. InsertOrUpdate merges incoming rows into the stored ones through UpdateWith, which
 * rejects an incoming row whose best score is lower.
 */
package com.gallatec.testcentreclient.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.db.ops.CandidateLoadTask;
import app.db.ops.DbBatchTask;
import app.db.ops.LectureDataTask;
import app.db.ops.LectureTestLoader;
import app.db.ops.LectureTestSyncTask;
import app.math.ResultCallback;

import exam.ContentItem;

import app.tasks.TaskRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CommonUtils;

/**
 * No index is declared, so the schema allows duplicate lecture and material codes. InsertOrUpdate
 * avoids adding one by looking up first.
 */
@Entity(tableName = "lecture_test_table")
public class LectureTestTable extends BaseTable {

    //Member data
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long Id;

    /**
     * The string fields default to "" except MaterialCode, which starts as null.
     */
    @ColumnInfo(name = "regno")
    public String Regno  = "";

    @ColumnInfo(name = "lecture_code")
    public String LectureCode = "";

    @ColumnInfo(name = "content_code")
    public String ContentCode = "";

    @ColumnInfo(name = "material_code")
    public String MaterialCode;

    @ColumnInfo(name = "first_score")
    public int FirstScore = 0;

    @ColumnInfo(name = "best_score")
    public int BestScore = 0;

    @ColumnInfo(name = "attempt_count")
    public int AttemptCount = 0;

    @ColumnInfo(name = "best_attempt_number")
    public int BestAttemptNumber = 0;

    @ColumnInfo(name = "first_result")
    public String FirstResult = "";

    @ColumnInfo(name = "best_result")
    public String BestResult = "";

    @ColumnInfo(name = "first_time_spent")
    public int FirstTimeSpent = 0;

    @ColumnInfo(name = "best_time_spent")
    public int BestTimeSpent = 0;

    @ColumnInfo(name = "first_date")
    public long FirstDate = 0;

    @ColumnInfo(name = "best_date")
    public long BestDate = 0;

    @ColumnInfo(name = "last_date")
    public long LastDate = 0;

    @ColumnInfo(name = "entry_date")
    public long EntryDate = 0;

    //Constructors
    public LectureTestTable() {}

    public LectureTestTable(Map<String, Object> item) {
        SetProperties(item);
    }


    //Methods
    public static void GetAllAsync(ResultCallback callback) {
        // The empty list goes to LectureTestSyncTask with selector 1. The static UpdateAsync uses
        // the same task with selector 2 and a single row.
        List<LectureTestTable> tableList = new ArrayList<>();

        TaskRunner runner = new TaskRunner(2,
                new LectureTestSyncTask(1, tableList, callback));
        runner.execute();
    }

    public static void UpdateAsync(LectureTestTable table, Runnable callback) {
        TaskRunner runner = new TaskRunner(2,
                new LectureTestSyncTask(2, table, callback));
        runner.execute();
    }

    public void UpdateAsync(Runnable callback) {
        // Passes this twice with selector 2, where the activity table passes 1.
        TaskRunner runner = new TaskRunner(2,
                new CandidateLoadTask(this, this, callback, 2));
        runner.execute();
    }

    public boolean IsBestResult(int score, int timeSpent) {
        // A higher score always wins, and a tie is broken by less time. For example, with a best
        // of 80 in 300 seconds, 80 in 250 gives true, 80 in 300 gives false and 90 gives true.
        if(score > this.BestScore) return true;
        else if(score < this.BestScore) return false;
        else return (timeSpent < this.BestTimeSpent);
    }

    public void UpdateWith(LectureTestTable item) {
        // An equal score is accepted, so a retry with the same best score still overwrites times,
        // results and dates.
        if(item.BestScore < this.BestScore) return;

        this.FirstScore = item.FirstScore;
        this.BestScore = item.BestScore;
        this.AttemptCount = item.AttemptCount;
        this.BestAttemptNumber = item.BestAttemptNumber;

        this.FirstResult = item.FirstResult;
        this.BestResult = item.BestResult;
        this.FirstTimeSpent = item.FirstTimeSpent;
        this.BestTimeSpent = item.BestTimeSpent;

        this.FirstDate = item.FirstDate;
        this.BestDate = item.BestDate;
        // LastDate is stamped with the current time rather than copied, and Id, Regno, the code
        // fields and EntryDate are left untouched.
        this.LastDate = CommonUtils.now();
    }

    public static void GetAsync(String classCode, String materialCode, ResultCallback callback) {
        // The one-element array is the slot for the single row, handed to LectureDataTask with
        // selector 2.
        LectureTestTable resultTable[] = new LectureTestTable[1];
        LectureDataTask task = new LectureDataTask(resultTable, classCode, materialCode, callback, 2);
        TaskRunner runner = new TaskRunner(2, task);
        runner.execute();
    }

    public static void GetAsync(String classCode, List<String> materialList, ResultCallback callback) {
        List<LectureTestTable> results = new ArrayList<>();
        // The list form uses selector 1 and collects rows for each material code.
        LectureDataTask task = new LectureDataTask(results, classCode, materialList, callback, 1);
        TaskRunner runner = new TaskRunner(2, task);
        runner.execute();
    }

    public static void GetOrCreateAsync(String classCode, String regno, String contentCode,
                                        ContentItem material,
                                        ResultCallback resultCallback, ResultCallback listener) {
        // Both resultCallback and listener go to LectureTestLoader with a one-element result slot.
        LectureTestTable result[] = new LectureTestTable[1];

        LectureTestLoader task  = new LectureTestLoader(classCode, material, resultCallback,
                result, regno, contentCode, listener);

        TaskRunner runner = new TaskRunner(2, task);
        runner.execute();
    }

    public static void InsertAsync(List<LectureTestTable> items, Runnable callback) {
        // Uses selectors 2 and 5, while the activity table uses 1 and 4.
        TaskRunner runner = new TaskRunner(2,
                new DbBatchTask(items, callback, 2));
        runner.execute();
    }

    public static void InsertOrUpdateAsync(List<LectureTestTable> items, Runnable callback) {
        TaskRunner runner = new TaskRunner(2,
                new DbBatchTask(items, callback, 5));
        runner.execute();
    }

    /**
     * Does one lookup per item by LectureCode and MaterialCode, inserting when no row is found and
     * merging otherwise.
     */
    public static void InsertOrUpdate(List<LectureTestTable> itemList) {

        AppDB db = AppDB.getDatabase();

        for(LectureTestTable item : itemList) {
            LectureTestTable localItem  =
                    db.getLectureTestDao().findByCodes(item.LectureCode, item.MaterialCode);
            if(localItem == null) {
                db.getLectureTestDao().insert(item);
            }
            else {
                localItem.UpdateWith(item);
                // update runs even when UpdateWith returned early, which rewrites the stored row
                // unchanged.
                db.getLectureTestDao().update(localItem);
            }
        }
    }
}
