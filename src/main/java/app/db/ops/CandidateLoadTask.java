/*
 * Reads every row of candidate_table into CandidateTable objects, or, when built with tables and a
 * Runnable, acts as lifecycle callbacks that write one held row in onPause and run the Runnable in
 * onStop. The two constructors fill the same four Object fields with different types, so which
 * methods can run depends on how the instance was built. loadCandidates needs the RoomDatabase
 * from the first constructor, while onPause and onStop need the row and Runnable from the second.
 */
package app.db.ops;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.math.LifecycleCallbacks;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.BaseTable;
import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.ArrayList;

public final class CandidateLoadTask implements LifecycleCallbacks {
    /**
     * Set to 0 by the database constructor and chosen by the caller otherwise; onPause treats 1 as
     * a lecture activity row and any other value as a lecture test row.
     */
    public final int kind;
    /**
     * Holds the RoomDatabase that loadCandidates queries, or the row that onPause writes,
     * depending on the constructor.
     */
    public final Object database;
    /**
     * The Runnable that onStop runs, or an EntityInserter built over this task by the database
     * constructor.
     */
    public final Object callback;
    public final Object updateAdapter;

    @Override
    public final void onPause() {
        final int kind = this.kind;
        final Object database = this.database;
        // The held object is cast to match kind, so a kind that does not fit the object's real
        // type throws ClassCastException before any write.
        switch (kind) {
            case 1: {
                AppDB.getDatabase().getLectureDao().update((LectureActivityTable)database);
                return;
            }
            default: {
                AppDB.getDatabase().getLectureTestDao().update((LectureTestTable)database);
                return;
            }
        }
    }

    /**
     * Nothing is done at start; all the work happens on pause and stop.
     */
    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
        final int kind = this.kind;
        final Object callback = this.callback;
        // Both branches do the same thing, and a null callback makes onStop a no-op.
        switch (kind) {
            default: {
                final Runnable runnable = (Runnable)callback;
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
            case 1: {
                final Runnable runnable = (Runnable)callback;
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
        }
    }

    public final ArrayList loadCandidates() {
        // A query with no bind arguments, taken from Room's pooled statements; the release in
        // finally returns it to the pool.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM candidate_table", 0);
        final RoomDatabase roomDatabase = (RoomDatabase)this.database;
        roomDatabase.assertNotSuspendingTransaction();
        // No in-memory cursor copy and no cancellation signal.
        final Cursor query = DBUtil.query(roomDatabase, acquire, false, null);
        try {
            // Indices are looked up by name once, before the loop; a missing column throws, so
            // schema changes to candidate_table must be matched here.
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "regno");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "name");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "email");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "phone");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "photo");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "class_name");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "telegram_id");
            final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "entry_date");
            // Sized to the row count; an empty table yields an empty list, never null.
            final ArrayList list = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                final CandidateTable candidateTable = new CandidateTable();
                candidateTable.Id = query.getLong(columnIndexOrThrow);
                // Text columns go through isNull so that SQL NULL becomes a Java null; id and
                // entry_date are read as longs with no such check.
                if (query.isNull(columnIndexOrThrow2)) {
                    candidateTable.Regno = null;
                }
                else {
                    candidateTable.Regno = query.getString(columnIndexOrThrow2);
                }
                if (query.isNull(columnIndexOrThrow3)) {
                    candidateTable.Name = null;
                }
                else {
                    candidateTable.Name = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    candidateTable.Email = null;
                }
                else {
                    candidateTable.Email = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    candidateTable.Phone = null;
                }
                else {
                    candidateTable.Phone = query.getString(columnIndexOrThrow5);
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    candidateTable.Photo = null;
                }
                else {
                    candidateTable.Photo = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    candidateTable.ClassName = null;
                }
                else {
                    candidateTable.ClassName = query.getString(columnIndexOrThrow7);
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    candidateTable.TelegramId = null;
                }
                else {
                    candidateTable.TelegramId = query.getString(columnIndexOrThrow8);
                }
                candidateTable.EntryDate = query.getLong(columnIndexOrThrow9);
                list.add(candidateTable);
            }
            return list;
        }
        finally {
            // Runs even when a column lookup throws, so neither the cursor nor the pooled query
            // leaks.
            query.close();
            acquire.release();
        }
    }

    /**
     * Builds a loader bound to the database, with kind 0 and an update adapter of kind 0, which
     * targets candidate_table.
     */
    public CandidateLoadTask(final RoomDatabase database) {
        this.kind = 0;
        this.database = database;
        this.callback = new EntityInserter(this, database, 0);
        this.updateAdapter = new EntityUpdateAdapter(this, database, 0);
    }

    /**
     * Arguments land in fields of other names. The second table is what onPause writes, the
     * Runnable is what onStop runs, and the first table goes to updateAdapter.
     */
    public CandidateLoadTask(final BaseTable owner, final BaseTable table, final Runnable callback, final int kind) {
        this.kind = kind;
        this.updateAdapter = owner;
        this.database = table;
        this.callback = callback;
    }
}
