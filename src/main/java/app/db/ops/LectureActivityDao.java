/*
 * Reads and writes lecture_activity_table rows through Room: two adapters write whole rows, three
 * shared statements run fixed UPDATE or DELETE SQL, and three find methods map each cursor row
 * back into a LectureActivityTable. Every write method wraps its work in a transaction that
 * commits only when setTransactionSuccessful is reached. The class also serves as a
 * LifecycleCallbacks task: built with the second constructor, its onPause looks up stored rows for
 * a list of content items, inserts the missing ones and fills the caller's map, and onStop passes
 * that map to the callback. The task instance holds no database of its own and reaches the table
 * through AppDB.getDatabase().getLectureDao().
 */
package app.db.ops;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.LectureActivityTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtils;
import app.math.LifecycleCallbacks;
import app.math.ResultCallback;
import exam.ContentItem;

final public class LectureActivityDao implements LifecycleCallbacks {

    /**
     * Database every adapter and statement below is bound to; it stays null in instances built
     * with the task constructor, so those instances must not call the DAO methods.
     */
    public RoomDatabase database;
    public EntityInsertionAdapter<LectureActivityTable> insertAdapter;
    /**
     * Public so DbBatchTask can run handleMultiple on it inside its own transaction on this
     * database.
     */
    public EntityDeletionOrUpdateAdapter<LectureActivityTable> updateAdapter;
    public SharedSQLiteStatement updateRegnoStatement;
    public SharedSQLiteStatement deleteByLectureStatement;
    public SharedSQLiteStatement deleteByRegnoStatement;

    public LectureActivityDao(RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<LectureActivityTable>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an Id of 0 into NULL, so a fresh row gets a key from the
                // table; a nonzero Id is written as given, and OR REPLACE removes any stored row
                // it clashes with before inserting.
                return "INSERT OR REPLACE INTO `lecture_activity_table` (`id`,`regno`,`subject`,`lecture_code`,`content_code`,`material_code`,`material_type`,`time_spent`,`active_time_spent`,`view_count`,`state_data`,`completion_level`,`update_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            @Override
            protected void bind(SupportSQLiteStatement statement, LectureActivityTable entity) {
                // Placeholders 1 to 14 follow the column list of createQuery in order; adding or
                // moving a column means renumbering every bind after it.
                statement.bindLong(1, entity.Id);
                // Each String field binds NULL explicitly when null, because the SQLite bindString
                // call does not accept a null value.
                if (entity.Regno == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.Regno);
                }
                if (entity.Subject == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.Subject);
                }
                if (entity.LectureCode == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.LectureCode);
                }
                if (entity.ContentCode == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.ContentCode);
                }
                if (entity.MaterialCode == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.MaterialCode);
                }
                if (entity.MaterialType == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.MaterialType);
                }
                statement.bindLong(8, entity.TimeSpent);
                statement.bindLong(9, entity.ActiveTimeSpent);
                statement.bindLong(10, entity.ViewCount);
                if (entity.StateData == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.StateData);
                }
                statement.bindLong(12, entity.CompletionLevel);
                statement.bindLong(13, entity.UpdateDate);
                statement.bindLong(14, entity.EntryDate);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LectureActivityTable>(__db) {
            @Override
            protected String createQuery() {
                // OR REPLACE: if the new values clash with a uniqueness constraint, SQLite deletes
                // the clashing row rather than failing the update.
                return "UPDATE OR REPLACE `lecture_activity_table` SET `id` = ?,`regno` = ?,`subject` = ?,`lecture_code` = ?,`content_code` = ?,`material_code` = ?,`material_type` = ?,`time_spent` = ?,`active_time_spent` = ?,`view_count` = ?,`state_data` = ?,`completion_level` = ?,`update_date` = ?,`entry_date` = ? WHERE `id` = ?";
            }
            @Override
            protected void bind(SupportSQLiteStatement statement, LectureActivityTable entity) {
                statement.bindLong(1, entity.Id);
                if (entity.Regno == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.Regno);
                }
                if (entity.Subject == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.Subject);
                }
                if (entity.LectureCode == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.LectureCode);
                }
                if (entity.ContentCode == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.ContentCode);
                }
                if (entity.MaterialCode == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.MaterialCode);
                }
                if (entity.MaterialType == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.MaterialType);
                }
                statement.bindLong(8, entity.TimeSpent);
                statement.bindLong(9, entity.ActiveTimeSpent);
                statement.bindLong(10, entity.ViewCount);
                if (entity.StateData == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.StateData);
                }
                statement.bindLong(12, entity.CompletionLevel);
                statement.bindLong(13, entity.UpdateDate);
                statement.bindLong(14, entity.EntryDate);
                // The WHERE id takes the same Id as placeholder 1, so the id column is rewritten
                // to its own value; an Id with no stored row changes nothing.
                statement.bindLong(15, entity.Id);
            }
        };
        this.updateRegnoStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause: one execution sets regno on every row of the table.
                final String _query = "UPDATE lecture_activity_table SET regno=?";
                return _query;
            }
        };
        this.deleteByLectureStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Used by deleteByClass, which binds the lecture code as the only argument.
                final String _query = "DELETE FROM lecture_activity_table WHERE lecture_code=?";
                return _query;
            }
        };
        this.deleteByRegnoStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on regno. deleteByRegno binds its argument here.
                final String _query = "DELETE FROM lecture_activity_table WHERE regno=?";
                return _query;
            }
        };
    }


    /**
     * Inserts one row in its own transaction and keeps the generated key in table.Id, so later
     * updates by id reach the new row.
     */
    public void insert(final LectureActivityTable table) {
        // Room check that throws if this thread is inside a suspending transaction; each DAO
        // method here makes it before touching the database.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // insertAndReturnId gives the rowid of the row just written, overwriting whatever Id
            // the caller had set.
            table.Id = insertAdapter.insertAndReturnId(table);
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; when the insert throws,
            // the row is rolled back and table.Id keeps its old value because the assignment never
            // happened.
            database.endTransaction();
        }
    }

    public void update(final LectureActivityTable table) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle locates the stored row by entity.Id; its count of changed rows is dropped, so
            // an Id that matches nothing passes without error.
            updateAdapter.handle(table);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every row with the given regno. A null regno is bound as NULL, and "regno=NULL" is
     * never true in SQL, so nothing is deleted.
     */
    public void deleteByRegno(final String regno) {
        database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement for this DELETE; it is returned in the
        // finally block so the next call can reuse it.
        final SupportSQLiteStatement _stmt = deleteByRegnoStatement.acquire();
        int _argIndex = 1;
        if (regno == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, regno);
        }
        database.beginTransaction();
        try {
            // The number of deleted rows is returned by executeUpdateDelete but not used.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByRegnoStatement.release(_stmt);
        }
    }

    /**
     * Deletes every row of the lecture (class) code, through deleteByLectureStatement.
     */
    public void deleteByClass(final String code) {
        database.assertNotSuspendingTransaction();
        // A null code binds NULL, and lecture_code=NULL never matches, so nothing is deleted.
        final SupportSQLiteStatement _stmt = deleteByLectureStatement.acquire();
        if (code == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, code);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Release comes after endTransaction, so the statement stays held while the delete
            // runs and is freed even when the delete throws.
            deleteByLectureStatement.release(_stmt);
        }
    }

    public LectureActivityTable findByLectureAndMaterial(final String lectureCode, final String materialCode) {
        final String _sql = "SELECT * FROM lecture_activity_table WHERE lecture_code=? AND material_code=?";
        // Takes a pooled query sized for two arguments; release in the finally block returns it to
        // the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null code binds NULL, which no row equals in SQL, so a null lecture or material code
        // always yields a null result.
        if (lectureCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lectureCode);
        }
        _argIndex = 2;
        if (materialCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, materialCode);
        }
        database.assertNotSuspendingTransaction();
        // Runs the SELECT without a cancellation signal; false asks Room not to copy the cursor
        // into memory.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read;
            // getColumnIndexOrThrow throws when the table lacks a column, so a renamed column
            // fails here instead of filling the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRegno = CursorUtil.getColumnIndexOrThrow(_cursor, "regno");
            final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
            final int _cursorIndexOfLectureCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lecture_code");
            final int _cursorIndexOfContentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "content_code");
            final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
            final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
            final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
            final int _cursorIndexOfActiveTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time_spent");
            final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
            final int _cursorIndexOfStateData = CursorUtil.getColumnIndexOrThrow(_cursor, "state_data");
            final int _cursorIndexOfCompletionLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_level");
            final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
            final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
            final LectureActivityTable _result;
            // Only the first matching row is read; the query has no ORDER BY, so when several rows
            // share the lecture and material code, which one comes back is up to SQLite. No match
            // gives null, which DbBatchTask kind 1 treats as not stored yet.
            if (_cursor.moveToFirst()) {
                _result = new LectureActivityTable();
                _result.Id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRegno)) {
                    _result.Regno = null;
                } else {
                    _result.Regno = _cursor.getString(_cursorIndexOfRegno);
                }
                if (_cursor.isNull(_cursorIndexOfSubject)) {
                    _result.Subject = null;
                } else {
                    _result.Subject = _cursor.getString(_cursorIndexOfSubject);
                }
                if (_cursor.isNull(_cursorIndexOfLectureCode)) {
                    _result.LectureCode = null;
                } else {
                    _result.LectureCode = _cursor.getString(_cursorIndexOfLectureCode);
                }
                if (_cursor.isNull(_cursorIndexOfContentCode)) {
                    _result.ContentCode = null;
                } else {
                    _result.ContentCode = _cursor.getString(_cursorIndexOfContentCode);
                }
                if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
                    _result.MaterialCode = null;
                } else {
                    _result.MaterialCode = _cursor.getString(_cursorIndexOfMaterialCode);
                }
                if (_cursor.isNull(_cursorIndexOfMaterialType)) {
                    _result.MaterialType = null;
                } else {
                    _result.MaterialType = _cursor.getString(_cursorIndexOfMaterialType);
                }
                // These four columns are read with getInt, while the id and both dates use
                // getLong.
                _result.TimeSpent = _cursor.getInt(_cursorIndexOfTimeSpent);
                _result.ActiveTimeSpent = _cursor.getInt(_cursorIndexOfActiveTimeSpent);
                _result.ViewCount = _cursor.getInt(_cursorIndexOfViewCount);
                if (_cursor.isNull(_cursorIndexOfStateData)) {
                    _result.StateData = null;
                } else {
                    _result.StateData = _cursor.getString(_cursorIndexOfStateData);
                }
                _result.CompletionLevel = _cursor.getInt(_cursorIndexOfCompletionLevel);
                _result.UpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _result.EntryDate = _cursor.getLong(_cursorIndexOfEntryDate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released on every path, including a throw from
            // the column lookup.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of the lecture in no set order; no match, or a null code, gives an empty
     * list rather than null.
     */
    public ArrayList<LectureActivityTable> findByLecture(final String lectureCode) {
        final String _sql = "SELECT * FROM lecture_activity_table WHERE lecture_code=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (lectureCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lectureCode);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRegno = CursorUtil.getColumnIndexOrThrow(_cursor, "regno");
            final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
            final int _cursorIndexOfLectureCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lecture_code");
            final int _cursorIndexOfContentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "content_code");
            final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
            final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
            final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
            final int _cursorIndexOfActiveTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time_spent");
            final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
            final int _cursorIndexOfStateData = CursorUtil.getColumnIndexOrThrow(_cursor, "state_data");
            final int _cursorIndexOfCompletionLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_level");
            final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
            final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
            // Capacity is preset to the cursor's row count so the list does not grow while it
            // fills.
            final ArrayList<LectureActivityTable> _result = new ArrayList<LectureActivityTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LectureActivityTable _item;
                _item = new LectureActivityTable();
                _item.Id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRegno)) {
                    _item.Regno = null;
                } else {
                    _item.Regno = _cursor.getString(_cursorIndexOfRegno);
                }
                if (_cursor.isNull(_cursorIndexOfSubject)) {
                    _item.Subject = null;
                } else {
                    _item.Subject = _cursor.getString(_cursorIndexOfSubject);
                }
                if (_cursor.isNull(_cursorIndexOfLectureCode)) {
                    _item.LectureCode = null;
                } else {
                    _item.LectureCode = _cursor.getString(_cursorIndexOfLectureCode);
                }
                if (_cursor.isNull(_cursorIndexOfContentCode)) {
                    _item.ContentCode = null;
                } else {
                    _item.ContentCode = _cursor.getString(_cursorIndexOfContentCode);
                }
                if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
                    _item.MaterialCode = null;
                } else {
                    _item.MaterialCode = _cursor.getString(_cursorIndexOfMaterialCode);
                }
                if (_cursor.isNull(_cursorIndexOfMaterialType)) {
                    _item.MaterialType = null;
                } else {
                    _item.MaterialType = _cursor.getString(_cursorIndexOfMaterialType);
                }
                _item.TimeSpent = _cursor.getInt(_cursorIndexOfTimeSpent);
                _item.ActiveTimeSpent = _cursor.getInt(_cursorIndexOfActiveTimeSpent);
                _item.ViewCount = _cursor.getInt(_cursorIndexOfViewCount);
                if (_cursor.isNull(_cursorIndexOfStateData)) {
                    _item.StateData = null;
                } else {
                    _item.StateData = _cursor.getString(_cursorIndexOfStateData);
                }
                _item.CompletionLevel = _cursor.getInt(_cursorIndexOfCompletionLevel);
                _item.UpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _item.EntryDate = _cursor.getLong(_cursorIndexOfEntryDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads the lecture's rows whose material code is in materials, building the IN list at run
     * time. For materials [A, B] the SQL ends in "material_code IN (?,?)" with three arguments: 1
     * is the lecture code, 2 and 3 are A and B. A null materials list throws at size(); a null
     * element binds NULL, which matches no row.
     */
    public ArrayList<LectureActivityTable> findByLectureAndMaterials(final String lectureCode,
                                                                     final List<String> materials) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM lecture_activity_table WHERE lecture_code=");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND material_code IN (");
        final int _inputSize = materials.size();
        // Appends one "?" per material, comma-separated, so the placeholder count always follows
        // the list size.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One argument for the lecture code plus one per material; this must equal the
        // placeholders built above or the binds below go out of range.
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (lectureCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lectureCode);
        }
        // Material codes fill placeholders from 2 upward, in list order.
        _argIndex = 2;
        for (String _item : materials) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRegno = CursorUtil.getColumnIndexOrThrow(_cursor, "regno");
            final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
            final int _cursorIndexOfLectureCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lecture_code");
            final int _cursorIndexOfContentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "content_code");
            final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
            final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
            final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
            final int _cursorIndexOfActiveTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time_spent");
            final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
            final int _cursorIndexOfStateData = CursorUtil.getColumnIndexOrThrow(_cursor, "state_data");
            final int _cursorIndexOfCompletionLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_level");
            final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
            final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
            final ArrayList<LectureActivityTable> _result = new ArrayList<LectureActivityTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Named _item_1 because _item is already the loop variable over materials in this
                // method.
                final LectureActivityTable _item_1;
                _item_1 = new LectureActivityTable();
                _item_1.Id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRegno)) {
                    _item_1.Regno = null;
                } else {
                    _item_1.Regno = _cursor.getString(_cursorIndexOfRegno);
                }
                if (_cursor.isNull(_cursorIndexOfSubject)) {
                    _item_1.Subject = null;
                } else {
                    _item_1.Subject = _cursor.getString(_cursorIndexOfSubject);
                }
                if (_cursor.isNull(_cursorIndexOfLectureCode)) {
                    _item_1.LectureCode = null;
                } else {
                    _item_1.LectureCode = _cursor.getString(_cursorIndexOfLectureCode);
                }
                if (_cursor.isNull(_cursorIndexOfContentCode)) {
                    _item_1.ContentCode = null;
                } else {
                    _item_1.ContentCode = _cursor.getString(_cursorIndexOfContentCode);
                }
                if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
                    _item_1.MaterialCode = null;
                } else {
                    _item_1.MaterialCode = _cursor.getString(_cursorIndexOfMaterialCode);
                }
                if (_cursor.isNull(_cursorIndexOfMaterialType)) {
                    _item_1.MaterialType = null;
                } else {
                    _item_1.MaterialType = _cursor.getString(_cursorIndexOfMaterialType);
                }
                _item_1.TimeSpent = _cursor.getInt(_cursorIndexOfTimeSpent);
                _item_1.ActiveTimeSpent = _cursor.getInt(_cursorIndexOfActiveTimeSpent);
                _item_1.ViewCount = _cursor.getInt(_cursorIndexOfViewCount);
                if (_cursor.isNull(_cursorIndexOfStateData)) {
                    _item_1.StateData = null;
                } else {
                    _item_1.StateData = _cursor.getString(_cursorIndexOfStateData);
                }
                _item_1.CompletionLevel = _cursor.getInt(_cursorIndexOfCompletionLevel);
                _item_1.UpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _item_1.EntryDate = _cursor.getLong(_cursorIndexOfEntryDate);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Task state: set only by the second constructor; onPause reads and fills it, and onStop hands
     * contentMap to callback.
     */
    ResultCallback<Map<ContentItem, LectureActivityTable>> callback;
    List<ContentItem> contentList;
    /**
     * The caller's map, filled in place by onPause; the callback later receives this same object.
     */
    Map<ContentItem, LectureActivityTable> contentMap;
    String candidateRegno;
    String lectureCode;
    String contentCode;
    /**
     * Task constructor: database and every adapter and statement stay null, which is why onPause
     * goes through AppDB for its queries. The map is stored as given, so the caller's own map
     * receives the entries.
     */
    public LectureActivityDao(List<ContentItem> list, String lectureCode,
                                HashMap<ContentItem, LectureActivityTable> map,
                                String regno, String contentCode,
                                ResultCallback<Map<ContentItem, LectureActivityTable>> callback) {
        this.contentList=list;
        this.contentMap=map;
        this.candidateRegno=regno;
        this.lectureCode=lectureCode;
        this.contentCode=contentCode;
        this.callback=callback;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        AppDB db=AppDB.getDatabase();

        Map<String, LectureActivityTable> tempMap=new HashMap<>();
        List<String> codes=new ArrayList<>();
        // Codes are collected in list order; a repeated code only repeats a placeholder in the IN
        // list.
        for(ContentItem item:contentList)
            codes.add(item.getCode());
        ArrayList<LectureActivityTable> result=db.getLectureDao()
                .findByLectureAndMaterials(lectureCode, codes);
        for(LectureActivityTable table:result) {
            // Stored rows are keyed by material code; if two rows share a code (for example under
            // different regno values), the one read last replaces the earlier one.
            tempMap.put(table.MaterialCode, table);
        }
        // reuse stored activity rows, create missing ones
        for(ContentItem item:contentList)
        {
            String code=item.getCode();
            // tempMap is not updated after an insert, so two items with the same code and no
            // stored row each get a new row of their own.
            if(tempMap.containsKey(code))
                contentMap.put(item, tempMap.get(code));
            else {
                // The new row keeps default values for Id, counts and state, so the insert gets a
                // generated key, which insert stores in table.Id. Each missing material is
                // inserted in its own transaction.
                LectureActivityTable table=new LectureActivityTable();
                table.Regno=candidateRegno;
                table.LectureCode=lectureCode;
                table.ContentCode=contentCode;
                // item.subject must be non-null here, or this line throws before anything is
                // inserted for the item.
                table.Subject=item.subject.name;
                table.MaterialCode=code;
                table.MaterialType=item.type;
                table.UpdateDate= CommonUtils.getCurrentTime();
                table.EntryDate= CommonUtils.getCurrentTime();
                db.getLectureDao().insert(table);
                contentMap.put(item, table);
            }
        }
    }

    @Override
    public void onStop() {
        // The callback gets the same map passed to the constructor; with a null callback the
        // result stays only in that map.
        if(callback!=null)
            callback.onResult(contentMap);
    }
}
