/*
 * Runs one database job in onPause and reports in onStop, with kind deciding what data and
 * callback hold. For the two load kinds, data is a caller's List that onPause appends rows to and
 * onStop hands to a ResultCallback, so the callback sees whatever onPause has added by then. For
 * the merge kind, data is a LectureTestTable that is folded into the stored row with the same
 * codes, and callback is a Runnable. The lecture test load maps the cursor inline against the
 * DAO's database rather than through a DAO method.
 */
package app.db.ops;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.math.LifecycleCallbacks;
import app.math.ResultCallback;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.ArrayList;
import java.util.List;

// kind 0: load candidates, 1: load lecture tests, otherwise merge a lecture test into the stored one
public final class LectureTestSyncTask implements LifecycleCallbacks {
    /**
     * Decides the job in onPause, the report in onStop, and the types that data and callback must
     * have.
     */
    public final int kind;
    /**
     * A mutable List for kinds 0 and 1, a LectureTestTable otherwise.
     */
    public final Object data;
    /**
     * A ResultCallback for kinds 0 and 1, a Runnable otherwise; null is allowed and skipped in
     * onStop.
     */
    public final Object callback;

    @Override
    public final void onStop() {
        final int kind = this.kind;
        final Object data = this.data;
        final Object callback = this.callback;
        // Kinds 0 and 1 report the same way: the whole list, including any entries it held before
        // onPause, goes to the callback.
        switch (kind) {
            case 0: {
                final ResultCallback resultCallback = (ResultCallback)callback;
                if (resultCallback != null) {
                    resultCallback.onResult((List)data);
                }
                return;
            }
            case 1: {
                final ResultCallback resultCallback = (ResultCallback)callback;
                if (resultCallback != null) {
                    resultCallback.onResult((List)data);
                }
                return;
            }
            // The Runnable gets no sign of whether a stored row was found and updated.
            default: {
                final Runnable runnable = (Runnable)callback;
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
        }
    }

    @Override
    public final void onPause() {
        final int kind = this.kind;
        final Object data = this.data;
        switch (kind) {
            case 0: {
                // Appends rather than replaces, so entries already in the caller's list stay; the
                // list must support addAll.
                final AppDB db = AppDB.getDatabase();
                ((List)data).addAll(db.getCandidateDao().loadCandidates());
                return;
            }
            case 1: {
                final AppDB db = AppDB.getDatabase();
                final List list = (List)data;
                final LectureTestDao lectureTestDao = db.getLectureTestDao();
                // Same pattern as CandidateLoadTask.loadCandidates: a pooled query with no
                // arguments, a check against suspending transactions, and a release in finally.
                final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM lecture_test_table", 0);
                // Uses the DAO's database field directly, so this runs on whatever database the
                // DAO was built with.
                final RoomDatabase roomDatabase = lectureTestDao.database;
                roomDatabase.assertNotSuspendingTransaction();
                final Cursor query = DBUtil.query(roomDatabase, acquire, false, null);
                // Declared outside the try so the rows can be appended after the cursor is closed.
                final ArrayList tests;
                try {
                    // A column missing from lecture_test_table throws here, before any row is
                    // read.
                    final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "regno");
                    final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "lecture_code");
                    final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "content_code");
                    final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "material_code");
                    final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "first_score");
                    final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "best_score");
                    final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "attempt_count");
                    final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "best_attempt_number");
                    final int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "first_result");
                    final int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "best_result");
                    final int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "first_time_spent");
                    final int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "best_time_spent");
                    final int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "first_date");
                    final int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "best_date");
                    final int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "last_date");
                    final int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "entry_date");
                    tests = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        final LectureTestTable lectureTestTable = new LectureTestTable();
                        lectureTestTable.Id = query.getLong(columnIndexOrThrow);
                        if (query.isNull(columnIndexOrThrow2)) {
                            lectureTestTable.Regno = null;
                        }
                        else {
                            lectureTestTable.Regno = query.getString(columnIndexOrThrow2);
                        }
                        if (query.isNull(columnIndexOrThrow3)) {
                            lectureTestTable.LectureCode = null;
                        }
                        else {
                            lectureTestTable.LectureCode = query.getString(columnIndexOrThrow3);
                        }
                        if (query.isNull(columnIndexOrThrow4)) {
                            lectureTestTable.ContentCode = null;
                        }
                        else {
                            lectureTestTable.ContentCode = query.getString(columnIndexOrThrow4);
                        }
                        if (query.isNull(columnIndexOrThrow5)) {
                            lectureTestTable.MaterialCode = null;
                        }
                        else {
                            lectureTestTable.MaterialCode = query.getString(columnIndexOrThrow5);
                        }
                        // Scores, counts and time spent are read as ints and dates as longs, with
                        // no null checks on these columns.
                        lectureTestTable.FirstScore = query.getInt(columnIndexOrThrow6);
                        lectureTestTable.BestScore = query.getInt(columnIndexOrThrow7);
                        lectureTestTable.AttemptCount = query.getInt(columnIndexOrThrow8);
                        lectureTestTable.BestAttemptNumber = query.getInt(columnIndexOrThrow9);
                        if (query.isNull(columnIndexOrThrow10)) {
                            lectureTestTable.FirstResult = null;
                        }
                        else {
                            lectureTestTable.FirstResult = query.getString(columnIndexOrThrow10);
                        }
                        if (query.isNull(columnIndexOrThrow11)) {
                            lectureTestTable.BestResult = null;
                        }
                        else {
                            lectureTestTable.BestResult = query.getString(columnIndexOrThrow11);
                        }
                        lectureTestTable.FirstTimeSpent = query.getInt(columnIndexOrThrow12);
                        lectureTestTable.BestTimeSpent = query.getInt(columnIndexOrThrow13);
                        lectureTestTable.FirstDate = query.getLong(columnIndexOrThrow14);
                        lectureTestTable.BestDate = query.getLong(columnIndexOrThrow15);
                        lectureTestTable.LastDate = query.getLong(columnIndexOrThrow16);
                        lectureTestTable.EntryDate = query.getLong(columnIndexOrThrow17);
                        tests.add(lectureTestTable);
                    }
                }
                finally {
                    query.close();
                    acquire.release();
                }
                // Appended in one step after the cursor closes, so if reading throws, the caller's
                // list is left as it was.
                list.addAll(tests);
                return;
            }
            default: {
                final AppDB db = AppDB.getDatabase();
                final LectureTestDao lectureTestDao = db.getLectureTestDao();
                final LectureTestTable lectureTestTable = (LectureTestTable)data;
                // The stored row is found by lecture code and material code only; the regno and
                // content code of the incoming row play no part in the match.
                final LectureTestTable stored = lectureTestDao.findByCodes(lectureTestTable.LectureCode, lectureTestTable.MaterialCode);
                // With no stored row, nothing is inserted and the incoming row is not written.
                if (stored != null) {
                    // The object written is the stored one after UpdateWith with the incoming row,
                    // not the incoming row itself.
                    stored.UpdateWith(lectureTestTable);
                    db.getLectureTestDao().update(stored);
                }
                return;
            }
        }
    }

    /**
     * Stores the three values as given; a kind that does not fit the types of data and callback
     * surfaces only later, as a ClassCastException in onPause or onStop.
     */
    public LectureTestSyncTask(final int kind, final Object data, final Object callback) {
        this.kind = kind;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
    }
}
