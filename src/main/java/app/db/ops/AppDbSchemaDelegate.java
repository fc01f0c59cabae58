/*
 * Gives Room's open helper the schema for four tables (candidates, lectures, lecture tests and
 * lecture activity): the SQL that builds and drops them, lifecycle hooks, and a check of the
 * on-disk shape against the expected one. createAllTables writes the tables and records an
 * identity hash. dropAllTables clears them and notifies destructive-migration callbacks. onOpen
 * binds the opened connection to the owning AppDB_Impl before any open callback runs. All callback
 * lists and the connection live in that AppDB_Impl and are reached only through its static
 * accessors.
 */
package app.db.ops;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.gallatec.testcentreclient.db.AppDB_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

// Schema version 7: creates, drops and validates the four app tables.
public final class AppDbSchemaDelegate extends Delegate {
  /**
   * Owning database implementation. Every hook below reads its callback lists from it, and onOpen
   * hands it the connection, so it must be the instance that created this delegate.
   */
  public final AppDB_Impl appDb;

  public AppDbSchemaDelegate(final AppDB_Impl appDb) {
    // Version passed to the base delegate. The table SQL and onValidateSchema below describe
    // exactly this version, so a change to either belongs with a new number.
    super(7);
    this.appDb = appDb;
  }

  @Override
  public final void createAllTables(final SupportSQLiteDatabase db) {
    // Only id and entry_date are NOT NULL, and entry_date has no default, so every insert must
    // supply it. All text columns accept NULL.
    db.execSQL("CREATE TABLE IF NOT EXISTS `candidate_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regno` TEXT, `name` TEXT, `email` TEXT, `phone` TEXT, `photo` TEXT, `class_name` TEXT, `telegram_id` TEXT, `entry_date` INTEGER NOT NULL)");
    // Unique index, so a second row with an existing non-null regno is rejected. SQLite treats
    // NULLs as distinct here, so any number of rows may leave regno NULL.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_candidate_table_regno` ON `candidate_table` (`regno`)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `lecture_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `regno` TEXT, `contentCode` TEXT, `subject` TEXT, `license` TEXT, `soft_license` TEXT, `update_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
    // Same rule for lecture code: a non-null code may appear once, and NULL codes are unlimited.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lecture_table_code` ON `lecture_table` (`code`)");
    // No index on this table or the activity table, so duplicate regno or lecture_code values are
    // allowed.
    db.execSQL("CREATE TABLE IF NOT EXISTS `lecture_test_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regno` TEXT, `lecture_code` TEXT, `content_code` TEXT, `material_code` TEXT, `first_score` INTEGER NOT NULL, `best_score` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `best_attempt_number` INTEGER NOT NULL, `first_result` TEXT, `best_result` TEXT, `first_time_spent` INTEGER NOT NULL, `best_time_spent` INTEGER NOT NULL, `first_date` INTEGER NOT NULL, `best_date` INTEGER NOT NULL, `last_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `lecture_activity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regno` TEXT, `subject` TEXT, `lecture_code` TEXT, `content_code` TEXT, `material_code` TEXT, `material_type` TEXT, `time_spent` INTEGER NOT NULL, `active_time_spent` INTEGER NOT NULL, `view_count` INTEGER NOT NULL, `state_data` TEXT, `completion_level` INTEGER NOT NULL, `update_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
    // Room's bookkeeping table. The single row with id 42 holds the schema's identity hash, which
    // Room compares on open to detect a database built from a different schema.
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // INSERT OR REPLACE keeps exactly one row with id 42 even if creation runs on a database that
    // already has one.
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ded0f2cf2689e282fdecd255481ace3b')");
  }

  @Override
  public final void dropAllTables(final SupportSQLiteDatabase db) {
    // Drops only the four app tables and leaves room_master_table in place. No foreign keys are
    // declared, so drop order does not matter.
    db.execSQL("DROP TABLE IF EXISTS `candidate_table`");
    db.execSQL("DROP TABLE IF EXISTS `lecture_table`");
    db.execSQL("DROP TABLE IF EXISTS `lecture_test_table`");
    db.execSQL("DROP TABLE IF EXISTS `lecture_activity_table`");
    // A null list means no callbacks were registered and the loop is skipped. The check, the size
    // and the element reads use three separate accessors, which must all return the same list.
    if (AppDB_Impl.callbacksForDropCheck(appDb) != null) {
      // Size is read once, so callbacks added to the list while the loop runs are not invoked this
      // time.
      final int _size = AppDB_Impl.callbacksForDropSize(appDb).size();
      for (int _i = 0; _i < _size; _i++) {
        ((RoomDatabase.Callback) AppDB_Impl.callbacksForDropGet(appDb).get(_i)).onDestructiveMigration(db);
      }
    }
  }

  @Override
  public final void onCreate(final SupportSQLiteDatabase db) {
    // Runs each registered create callback in list order, passing the same connection the tables
    // were created on. A null list skips them all.
    if (AppDB_Impl.callbacksForCreateCheck(appDb) != null) {
      final int _size = AppDB_Impl.callbacksForCreateSize(appDb).size();
      for (int _i = 0; _i < _size; _i++) {
        ((RoomDatabase.Callback) AppDB_Impl.callbacksForCreateGet(appDb).get(_i)).onCreate(db);
      }
    }
  }

  @Override
  public final void onOpen(final SupportSQLiteDatabase db) {
    // Connection and invalidation tracker are set up before the open callbacks, so by the time any
    // callback runs, appDb already holds this connection.
    AppDB_Impl.setDatabase(appDb, db);
    AppDB_Impl.initInvalidationTracker(appDb, db);
    if (AppDB_Impl.callbacksForOpenCheck(appDb) != null) {
      final int _size = AppDB_Impl.callbacksForOpenSize(appDb).size();
      for (int _i = 0; _i < _size; _i++) {
        ((RoomDatabase.Callback) AppDB_Impl.callbacksForOpenGet(appDb).get(_i)).onOpen(db);
      }
    }
  }

  @Override
  public final void onPreMigrate(final SupportSQLiteDatabase db) {
    // Clears Room's full-text-search sync triggers before any migration step runs, so migration
    // SQL does not fire or collide with them.
    DBUtil.dropFtsSyncTriggers(db);
  }

  /**
   * Nothing is restored after migration: no triggers or other objects need recreating for these
   * tables.
   */
  @Override
  public final void onPostMigrate(final SupportSQLiteDatabase db) {
  }

  @Override
  public final ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
    // Expected candidate_table columns. Each Column takes the name, the declared type, notNull,
    // the primary-key position (1 for id, 0 for the rest) and a default of null. The initial
    // capacity matches the nine columns.
    final HashMap<String, TableInfo.Column> _columnsCandidateTable = new HashMap<String, TableInfo.Column>(9);
    // notNull is true here because the DDL declares id NOT NULL, and position 1 marks it as the
    // sole primary-key column.
    _columnsCandidateTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCandidateTable.put("regno", new TableInfo.Column("regno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCandidateTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCandidateTable.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCandidateTable.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCandidateTable.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCandidateTable.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCandidateTable.put("telegram_id", new TableInfo.Column("telegram_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // notNull true matches entry_date's NOT NULL in the DDL. If these flags differ from the real
    // table, equals fails.
    _columnsCandidateTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysCandidateTable = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesCandidateTable = new HashSet<TableInfo.Index>(1);
    // Must match the created index exactly: same name, unique, the single column regno, ascending.
    _indicesCandidateTable.add(new TableInfo.Index("index_candidate_table_regno", true, Arrays.asList("regno"), Arrays.asList("ASC")));
    final TableInfo _infoCandidateTable = new TableInfo("candidate_table", _columnsCandidateTable, _foreignKeysCandidateTable, _indicesCandidateTable);
    // Reads the table's actual columns, foreign keys and indices from the open database. A missing
    // table yields info that does not equal the expected one.
    final TableInfo _existingCandidateTable = TableInfo.read(db, "candidate_table");
    // The first mismatching table ends validation. The message carries both expected and found
    // descriptions so the difference can be read from the failure, and later tables are not
    // checked.
    if (!_infoCandidateTable.equals(_existingCandidateTable)) {
      return new ValidationResult(false, "candidate_table(com.gallatec.testcentreclient.db.CandidateTable).\n"
              + " Expected:\n" + _infoCandidateTable + "\n"
              + " Found:\n" + _existingCandidateTable);
    }
    // Nine columns again. Note the camelCase contentCode, which must be spelled as in the
    // lecture_table DDL, unlike content_code in the other tables.
    final HashMap<String, TableInfo.Column> _columnsLectureTable = new HashMap<String, TableInfo.Column>(9);
    _columnsLectureTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("regno", new TableInfo.Column("regno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("contentCode", new TableInfo.Column("contentCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("license", new TableInfo.Column("license", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("soft_license", new TableInfo.Column("soft_license", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysLectureTable = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesLectureTable = new HashSet<TableInfo.Index>(1);
    // Mirrors the unique index on lecture code created in createAllTables.
    _indicesLectureTable.add(new TableInfo.Index("index_lecture_table_code", true, Arrays.asList("code"), Arrays.asList("ASC")));
    final TableInfo _infoLectureTable = new TableInfo("lecture_table", _columnsLectureTable, _foreignKeysLectureTable, _indicesLectureTable);
    final TableInfo _existingLectureTable = TableInfo.read(db, "lecture_table");
    if (!_infoLectureTable.equals(_existingLectureTable)) {
      return new ValidationResult(false, "lecture_table(com.gallatec.testcentreclient.db.LectureTable).\n"
              + " Expected:\n" + _infoLectureTable + "\n"
              + " Found:\n" + _existingLectureTable);
    }
    // Seventeen columns. Scores, counts, times and dates are all NOT NULL, while regno, the codes
    // and the two result texts may be NULL.
    final HashMap<String, TableInfo.Column> _columnsLectureTestTable = new HashMap<String, TableInfo.Column>(17);
    _columnsLectureTestTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("regno", new TableInfo.Column("regno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("lecture_code", new TableInfo.Column("lecture_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("content_code", new TableInfo.Column("content_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("material_code", new TableInfo.Column("material_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("first_score", new TableInfo.Column("first_score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("best_score", new TableInfo.Column("best_score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("best_attempt_number", new TableInfo.Column("best_attempt_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("first_result", new TableInfo.Column("first_result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("best_result", new TableInfo.Column("best_result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("first_time_spent", new TableInfo.Column("first_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("best_time_spent", new TableInfo.Column("best_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("first_date", new TableInfo.Column("first_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("best_date", new TableInfo.Column("best_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("last_date", new TableInfo.Column("last_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureTestTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysLectureTestTable = new HashSet<TableInfo.ForeignKey>(0);
    // No foreign keys or indices are expected for lecture_test_table.
    final HashSet<TableInfo.Index> _indicesLectureTestTable = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoLectureTestTable = new TableInfo("lecture_test_table", _columnsLectureTestTable, _foreignKeysLectureTestTable, _indicesLectureTestTable);
    final TableInfo _existingLectureTestTable = TableInfo.read(db, "lecture_test_table");
    if (!_infoLectureTestTable.equals(_existingLectureTestTable)) {
      return new ValidationResult(false, "lecture_test_table(com.gallatec.testcentreclient.db.LectureTestTable).\n"
              + " Expected:\n" + _infoLectureTestTable + "\n"
              + " Found:\n" + _existingLectureTestTable);
    }
    // Fourteen columns, the same count as the activity table's CREATE statement.
    final HashMap<String, TableInfo.Column> _columnsLectureActivityTable = new HashMap<String, TableInfo.Column>(14);
    _columnsLectureActivityTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("regno", new TableInfo.Column("regno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("lecture_code", new TableInfo.Column("lecture_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("content_code", new TableInfo.Column("content_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("material_code", new TableInfo.Column("material_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("material_type", new TableInfo.Column("material_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("time_spent", new TableInfo.Column("time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("active_time_spent", new TableInfo.Column("active_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("view_count", new TableInfo.Column("view_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("state_data", new TableInfo.Column("state_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("completion_level", new TableInfo.Column("completion_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLectureActivityTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysLectureActivityTable = new HashSet<TableInfo.ForeignKey>(0);
    // No indices are expected, matching the activity table's DDL, which creates none.
    final HashSet<TableInfo.Index> _indicesLectureActivityTable = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoLectureActivityTable = new TableInfo("lecture_activity_table", _columnsLectureActivityTable, _foreignKeysLectureActivityTable, _indicesLectureActivityTable);
    final TableInfo _existingLectureActivityTable = TableInfo.read(db, "lecture_activity_table");
    if (!_infoLectureActivityTable.equals(_existingLectureActivityTable)) {
      return new ValidationResult(false, "lecture_activity_table(com.gallatec.testcentreclient.db.LectureActivityTable).\n"
              + " Expected:\n" + _infoLectureActivityTable + "\n"
              + " Found:\n" + _existingLectureActivityTable);
    }
    // Reached only when all four tables matched. A success result carries no message.
    return new ValidationResult(true, null);
  }
}
