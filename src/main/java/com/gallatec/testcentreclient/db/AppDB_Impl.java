/*
 * Concrete database behind AppDB: it builds the SQLite open helper around AppDbSchemaDelegate,
 * registers the four tables with the invalidation tracker and hands out one lazily created
 * instance of each DAO. The delegate gets this object when it is constructed. The static accessors
 * expose this object's callback list, database field and tracker start-up to that code outside the
 * package. clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.gallatec.testcentreclient.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.ops.AppDbSchemaDelegate;
import app.db.ops.CandidateLoadTask;
import app.db.ops.DialogHelper;
import app.db.ops.LectureActivityDao;
import app.db.ops.LectureTestDao;

public final class AppDB_Impl extends AppDB {
    /**
     * Cached DAOs are null until the matching getter first runs. They are volatile so that a
     * thread taking the unlocked fast path sees a fully constructed object.
     */
    public volatile CandidateLoadTask candidateDao;

    public volatile LectureTestDao lectureTestDao;

    public volatile LectureActivityDao lectureDao;

    @NonNull
    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO-side class maps to an empty list, so none of them needs a type converter.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(CandidateLoadTask.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(DialogHelper.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(LectureTestDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(LectureActivityDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    // Accessors for the schema delegate, which lives outside this package
    public static List callbacksForDropCheck(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksForDropSize(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksForDropGet(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksForCreateCheck(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksForCreateSize(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksForCreateGet(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksForOpenCheck(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Stores the open handle in the base-class field that queries and transactions go through.
     */
    public static void setDatabase(AppDB_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
    }

    public static void initInvalidationTracker(AppDB_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    public static List callbacksForOpenSize(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksForOpenGet(AppDB_Impl impl) {
        return impl.mCallbacks;
    }

    @Override
    public final List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations exist, so a version change relies on the destructive fallback
        // set in AppDB.
        return Arrays.asList();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @NonNull
    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // RoomOpenHelper checks the two string arguments against the identity recorded in the
        // database file when it opens it, to detect a schema mismatch.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new AppDbSchemaDelegate(this), "ded0f2cf2689e282fdecd255481ace3b", "459005a8e614ff79a64bb2ca7093b9e1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // The factory carried in the configuration creates the actual helper, and the file name
        // comes from the builder in AppDB.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @NonNull
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These names must match the entities' tableName values. A table left out here would not
        // notify observers when its rows change.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "candidate_table","lecture_table","lecture_test_table","lecture_activity_table");
    }

    @Override
    public final void clearAllTables() {
        // The base check is subject to the builder's main-thread setting, which AppDB turns on.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes share one transaction, so either every table is emptied or, if one
            // fails, none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `candidate_table`");
            _db.execSQL("DELETE FROM `lecture_table`");
            _db.execSQL("DELETE FROM `lecture_test_table`");
            _db.execSQL("DELETE FROM `lecture_activity_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, even after a failed delete. The checkpoint folds the write-ahead
            // log into the main file. VACUUM, which SQLite refuses inside a transaction, runs only
            // when no outer transaction is still open, so it is skipped when this method is called
            // inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final CandidateLoadTask getCandidateDao() {
        // Double-checked locking: the unlocked read serves later calls, and the second null check
        // under the lock keeps two racing threads from each creating a DAO. The other two getters
        // follow the same pattern.
        if (candidateDao != null) {
            return candidateDao;
        } else {
            synchronized(this) {
                if(candidateDao == null) {
                    candidateDao = new CandidateLoadTask(this);
                }
                return candidateDao;
            }
        }
    }

    @Override
    public final LectureActivityDao getLectureDao() {
        if (lectureDao != null) {
            return lectureDao;
        } else {
            synchronized(this) {
                if(lectureDao == null) {
                    lectureDao = new LectureActivityDao(this);
                }
                return lectureDao;
            }
        }
    }

    @Override
    public final LectureTestDao getLectureTestDao() {
        if (lectureTestDao != null) {
            return lectureTestDao;
        } else {
            synchronized(this) {
                if(lectureTestDao == null) {
                    lectureTestDao = new LectureTestDao(this);
                }
                return lectureTestDao;
            }
        }
    }
}
