/*
 * Applies one bulk write, chosen by kind, to a caller-supplied list of rows and then runs an
 * optional callback. onPause does all the writing: kinds 0 and 2 drive a DAO's adapter inside one
 * transaction, kind 1 inserts only rows not stored yet, and kinds 3, 4 and every other value hand
 * the list to a table class's static InsertOrUpdate. onStop only runs the callback.
 */
package app.db.ops;

import androidx.room.RoomDatabase;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.List;

import app.math.LifecycleCallbacks;

final public class DbBatchTask implements LifecycleCallbacks {


    /**
     * Raw list whose element type must suit kind; for kinds 0 and 1 it must hold
     * LectureActivityTable rows, or the adapter or the cast fails.
     */
    final private List items;
    final private Runnable callback;
    // selects the batch operation run in onPause
    final private int kind;

    public DbBatchTask(List items, Runnable callback, int kind) {
        this.kind = kind;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        switch (kind) {

            case 0:
                AppDB db = AppDB.getDatabase();
                LectureActivityDao dao = db.getLectureDao();
                RoomDatabase database = dao.database;
                database.assertNotSuspendingTransaction();
                database.beginTransaction();
                try {
                    // Every row is updated by its Id in one transaction; if any update throws,
                    // setTransactionSuccessful is skipped and endTransaction rolls all of them
                    // back.
                    dao.updateAdapter.handleMultiple(items);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;

            case 1:
                db = AppDB.getDatabase();
                // Check-then-insert per row: a row is written only when no stored row has the same
                // lecture and material code, and each insert commits on its own, so a failure
                // part-way keeps the earlier inserts.
                for (Object result : items) {
                    LectureActivityTable table = (LectureActivityTable) result;
                    LectureActivityTable temp = db.getLectureDao().findByLectureAndMaterial(
                            table.LectureCode, table.MaterialCode);
                    if (temp == null) {
                        db.getLectureDao().insert(table);
                    }
                }
                break;

            case 2:
                db = AppDB.getDatabase();
                LectureTestDao testDao = db.getLectureTestDao();
                database = testDao.database;
                database.assertNotSuspendingTransaction();
                database.beginTransaction();
                try {
                    // The whole list is inserted in one transaction; the generated ids returned
                    // here are discarded.
                    testDao.insertAdapter.insertAndReturnIdsList(items);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;

            case 3:
                CandidateTable.InsertOrUpdate(items);
                break;

            case 4:
                LectureActivityTable.InsertOrUpdate(items);
                break;

            // Any kind other than 0 to 4, negative values included, lands here.
            default:
                LectureTestTable.InsertOrUpdate(items);
                break;
        }
    }

    @Override
    public void onStop() {
        switch (kind){
            default:
                // The callback runs whatever the kind; a null callback is skipped.
                if (callback != null)
                    callback.run();
                break;
        }
    }
}
