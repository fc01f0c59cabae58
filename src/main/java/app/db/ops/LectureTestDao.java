/*
 * Reads and writes rows of lecture_test_table through Room, mapping each row to a
 * LectureTestTable. insert and update each run in their own transaction and hand the entity to
 * adapters built with kind 2. The two finders bind their arguments into a pooled RoomSQLiteQuery,
 * run it, copy each column into new objects, and then close the cursor and release the query in a
 * finally block. findByCodes returns at most one row, while findByLectureAndMaterials builds an IN
 * list with one placeholder per material code.
 */
package app.db.ops;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LectureTestDao {
    public final RoomDatabase database;
    /**
     * Its result is stored as the entity's Id by insert.
     */
    public final EntityInserter insertAdapter;

    public final EntityUpdateAdapter updateAdapter;

    /**
     * Kind 2 selects the DELETE form that filters on lecture_code.
     */
    public final DeleteLectureTestStatement deleteByLectureStatement;

    public LectureTestDao(RoomDatabase database) {

        this.database = database;

        this.insertAdapter = new EntityInserter(this, database, 2);

        this.updateAdapter = new EntityUpdateAdapter(this, database, 2);

        new DeleteLectureTestStatement(database, 0);

        new DeleteLectureTestStatement(database, 1);

        this.deleteByLectureStatement = new DeleteLectureTestStatement(database, 2);

    }

    /**
     * Inserts the entity inside a transaction; if the adapter throws, setTransactionSuccessful is
     * skipped and endTransaction in the finally block rolls the insert back.
     */
    public void insert(LectureTestTable entity) {

        // Room's check that this blocking call is not made while a suspending transaction is open,
        // done before a transaction is begun.
        this.database.assertNotSuspendingTransaction();

        this.database.beginTransaction();

        try {

            // The generated row id is kept in entity.Id, so a later update by id reaches the row.
            entity.Id = this.insertAdapter.insertAndReturnId(entity);

            // Marking success before endTransaction is what commits; without it the finally block
            // rolls the work back.
            this.database.setTransactionSuccessful();

        } finally {

            this.database.endTransaction();

        }

    }

    /**
     * Same commit-or-rollback pattern as insert; as the comment in insert notes, the row is
     * reached by the entity's Id, so the entity should come from insert or a find method.
     */
    public void update(LectureTestTable entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the first row whose lecture_code and material_code equal the given values, or null
     * when none match. A null argument is bound as SQL NULL, and since a comparison with NULL is
     * never true in SQLite, a null code finds no row.
     */
    public LectureTestTable findByCodes(
            String lectureCode,
            String materialCode) {

        LectureTestTable obj;

        // The 2 is the number of ? placeholders, which the binds below fill by 1-based index:
        // lecture code at 1, material code at 2.
        RoomSQLiteQuery room =
                RoomSQLiteQuery.acquire(
                        "SELECT * FROM lecture_test_table WHERE lecture_code=? AND material_code=? LIMIT 1",
                        2);

        if (lectureCode == null) {
            room.bindNull(1);
        } else {
            room.bindString(1, lectureCode);
        }

        if (materialCode == null) {
            room.bindNull(2);
        } else {
            room.bindString(2, materialCode);
        }

        this.database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and with no cancellation signal.
        Cursor cursor = DBUtil.query(this.database, room, false, null);


        try {
            // Column positions are looked up by name once, before any row is read; a missing
            // column throws instead of reading the wrong field.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "regno");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "lecture_code");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "content_code");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "material_code");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "first_score");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "best_score");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "attempt_count");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "best_attempt_number");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "first_result");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "best_result");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "first_time_spent");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "best_time_spent");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "first_date");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "best_date");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "last_date");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");

            // Only the first row is read; LIMIT 1 in the SQL already caps the result at one row.
            if (cursor.moveToFirst()) {
                obj = new LectureTestTable();
                obj.Id = cursor.getLong(columnIndexOrThrow);

                if (cursor.isNull(columnIndexOrThrow2)) {
                    obj.Regno = null;
                } else {
                    obj.Regno = cursor.getString(columnIndexOrThrow2);
                }

                if (cursor.isNull(columnIndexOrThrow3)) {
                    obj.LectureCode = null;
                } else {
                    obj.LectureCode = cursor.getString(columnIndexOrThrow3);
                }

                if (cursor.isNull(columnIndexOrThrow4)) {
                    obj.ContentCode = null;
                } else {
                    obj.ContentCode = cursor.getString(columnIndexOrThrow4);
                }
                if (cursor.isNull(columnIndexOrThrow5)) {
                    obj.MaterialCode = null;
                } else {
                    obj.MaterialCode = cursor.getString(columnIndexOrThrow5);
                }
                // Score, count, time and date columns get no null check, unlike the text columns
                // above, and are always read as numbers.
                obj.FirstScore = cursor.getInt(columnIndexOrThrow6);
                obj.BestScore = cursor.getInt(columnIndexOrThrow7);
                obj.AttemptCount = cursor.getInt(columnIndexOrThrow8);
                obj.BestAttemptNumber = cursor.getInt(columnIndexOrThrow9);
                if (cursor.isNull(columnIndexOrThrow10)) {
                    obj.FirstResult = null;

                } else {
                    obj.FirstResult = cursor.getString(columnIndexOrThrow10);
                }
                if (cursor.isNull(columnIndexOrThrow11)) {
                    obj.BestResult = null;

                } else {
                    obj.BestResult = cursor.getString(columnIndexOrThrow11);
                }
                obj.FirstTimeSpent = cursor.getInt(columnIndexOrThrow12);
                obj.BestTimeSpent = cursor.getInt(columnIndexOrThrow13);
                obj.FirstDate = cursor.getLong(columnIndexOrThrow14);
                obj.BestDate = cursor.getLong(columnIndexOrThrow15);
                obj.LastDate = cursor.getLong(columnIndexOrThrow16);
                obj.EntryDate = cursor.getLong(columnIndexOrThrow17);
            } else {

                obj = null;

            }

        } finally {
            // Runs even if reading throws; after release the query goes back to Room's pool and
            // must not be used again.
            cursor.close();
            room.release();
        }


        return obj;
    }


    /**
     * Returns every row for the lecture whose material_code is in materialCodes, as a list of
     * LectureTestTable; with no matches the list is empty. materialCodes must not be null, since
     * its size is read straight away.
     */
    public ArrayList findByLectureAndMaterials(String lectureCode, List materialCodes) {

        StringBuilder sb;

        sb = StringUtil.newStringBuilder();

        sb.append("SELECT * FROM lecture_test_table WHERE lecture_code=");

        sb.append("?");

        sb.append(" AND material_code IN (");

        int size = materialCodes.size();

        // One ? per material code. For example, codes A, B and C give "lecture_code=? AND
        // material_code IN (?,?,?)" with 4 arguments.
        StringUtil.appendPlaceholders(sb, size);

        sb.append(")");

        // size + 1 counts the lecture code placeholder plus one per material code.
        RoomSQLiteQuery roomSQLiteQuery =
                RoomSQLiteQuery.acquire(
                        sb.toString(),
                        size + 1);

        if (lectureCode == null) {
            roomSQLiteQuery.bindNull(1);
        } else {
            roomSQLiteQuery.bindString(1, lectureCode);
        }

        // Material codes are bound from index 2 because index 1 holds the lecture code; in the A,
        // B, C example they take 2, 3 and 4 in list order.
        int i = 2;

        Iterator iterator = materialCodes.iterator();

        while (iterator.hasNext()) {

            String code = (String) iterator.next();

            // A null code is bound as NULL, which never matches in an IN list, so it adds no rows.
            if (code == null) {
                roomSQLiteQuery.bindNull(i);
            } else {
                roomSQLiteQuery.bindString(i, code);
            }
            i += 1;

        }

        database.assertNotSuspendingTransaction();

        Cursor cursor = DBUtil.query(database, roomSQLiteQuery, false, null);

        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "regno");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "lecture_code");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "content_code");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "material_code");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "first_score");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "best_score");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "attempt_count");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "best_attempt_number");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "first_result");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "best_result");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "first_time_spent");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "best_time_spent");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "first_date");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "best_date");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "last_date");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");

            // The list is pre-sized to the row count; moveToNext starts before the first row, so
            // every row is visited in cursor order.
            ArrayList tests = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                LectureTestTable table = new LectureTestTable();
                table.Id = cursor.getLong(columnIndexOrThrow);

                if (cursor.isNull(columnIndexOrThrow2)) {
                    table.Regno = null;
                } else {
                    table.Regno = cursor.getString(columnIndexOrThrow2);
                }
                if (cursor.isNull(columnIndexOrThrow3)) {
                    table.LectureCode = null;
                } else {
                    table.LectureCode = cursor.getString(columnIndexOrThrow3);
                }
                if (cursor.isNull(columnIndexOrThrow4)) {

                    table.ContentCode = null;

                } else {
                    table.ContentCode = cursor.getString(columnIndexOrThrow4);
                }
                if (cursor.isNull(columnIndexOrThrow5)) {

                    table.MaterialCode = null;

                } else {
                    table.MaterialCode = cursor.getString(columnIndexOrThrow5);
                }
                table.FirstScore = cursor.getInt(columnIndexOrThrow6);
                table.BestScore = cursor.getInt(columnIndexOrThrow7);
                table.AttemptCount = cursor.getInt(columnIndexOrThrow8);
                table.BestAttemptNumber = cursor.getInt(columnIndexOrThrow9);
                if (cursor.isNull(columnIndexOrThrow10)) {
                    table.FirstResult = null;

                } else {
                    table.FirstResult = cursor.getString(columnIndexOrThrow10);
                }
                if (cursor.isNull(columnIndexOrThrow11)) {
                    table.BestResult = null;

                } else {
                    table.BestResult = cursor.getString(columnIndexOrThrow11);
                }
                table.FirstTimeSpent = cursor.getInt(columnIndexOrThrow12);
                table.BestTimeSpent = cursor.getInt(columnIndexOrThrow13);
                table.FirstDate = cursor.getLong(columnIndexOrThrow14);
                table.BestDate = cursor.getLong(columnIndexOrThrow15);
                table.LastDate = cursor.getLong(columnIndexOrThrow16);
                table.EntryDate = cursor.getLong(columnIndexOrThrow17);
                tests.add(table);

            }

            return tests;

        } finally {
            // The return value is already built when this runs, so the list is complete when the
            // cursor closes.
            cursor.close();
            roomSQLiteQuery.release();
        }


    }


}
