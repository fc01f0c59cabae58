/*
 * Deletes one classroom's stored data, can also delete its downloaded content folder, and drops
 * the class from the candidate's cached class list; afterwards it closes the progress dialog and
 * the activity. The work is in onPause and the closing is in onStop. DialogClickListener hands an
 * instance to a TaskRunner together with a progress dialog it has already shown. Within onPause
 * the steps run in this order: lecture rows, lecture tests, files, then cache entries. The whole
 * body sits inside one catch, so any exception silently skips the steps that remain.
 */
package app.callbacks;

import android.app.AlertDialog;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.CacheEntry;
import app.calc.FileUtil;
import app.db.ops.LectureTestDao;
import app.imageloader.Worker;
import app.math.LifecycleCallbacks;
import app.settings.AppSettings;
import app.tasks.TaskRunner;
import util.CommonUtils;

import com.gallatec.testcentreclient.act.ClassroomActivity;
import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ClassDeleteTask implements LifecycleCallbacks {
    public final ClassroomActivity activity;
    public final boolean deleteContent;
    public final AlertDialog dialog;

    @Override
    public final void onPause() {
        try {

            AppDB db = AppDB.getDatabase();

            // Delete related data
            db.getLectureDao().deleteByClass(activity.classroomInfo.code);

            // Lecture tests are deleted through the DAO's shared prepared statement. It is
            // acquired, the class code is bound to parameter 1, it runs inside a transaction, and
            // it is released again.
            LectureTestDao testDao = db.getLectureTestDao();
            String classCode = activity.classroomInfo.code;
            RoomDatabase database = testDao.database;
            database.assertNotSuspendingTransaction();
            SharedSQLiteStatement deleteStatement = testDao.deleteByLectureStatement;
            SupportSQLiteStatement statement = deleteStatement.acquire();
            // bindString does not accept null, so a null class code is bound as NULL instead.
            if (classCode == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, classCode);
            }
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                // Releasing in finally returns the statement to the shared statement even when the
                // delete throws.
                deleteStatement.release(statement);
            }

            if (deleteContent) {
                // Delete directory
                Worker worker = CommonUtils.getWorker();

                // The content folder is named by contentCode and sits under the worker's target
                // directory. It is removed only if it exists, and loadDirectories then re-reads
                // the directories after the removal.
                File file = new File((String) worker.target, activity.classroomInfo.contentCode);
                file.getAbsolutePath();

                if (file.exists()) {
                    FileUtil.deleteRecursively(file);
                }

                worker.loadDirectories();
            }

            // Update classlist data
            TaskRunner runner = new TaskRunner(10, AppSettings.lectureFolder);

            // The runner is used as a keyed cache. The class's state key is removed outright,
            // while the candidate's regNo-hash entry holds a map whose "classes" list has to be
            // filtered.
            String key = LectureActivityTable.CreateStateKey(activity.classroomInfo.code);
            if (runner.contains(key)) {
                runner.remove(key);
            }

            String cacheKey = CandidateTable.CreateRegnoHash(activity.classroomInfo.regNo);
            CacheEntry cacheEntry = runner.get(cacheKey);

            // If there is no cached entry for this candidate, there is no class list to update and
            // the method stops here.
            if (!runner.contains(cacheKey)) {
                return;
            }

            Map dataMap = (Map) cacheEntry.value;

            List<Map<String, Object>> classList = (List<Map<String, Object>>) dataMap.get("classes");
            List<Map<String, Object>> updatedClassList = new ArrayList<>();

            for (Map<String, Object> map : classList) {
                new ArrayList<>();
                // Each class map needs non-null regno, content_code, content_name, lectures and
                // code values. A missing one throws, and the outer catch then ends the update with
                // the cached entry unchanged.
                map.get("regno").toString();
                map.get("content_code").toString();
                map.get("content_name").toString();

                List<LectureTable> lectures = new ArrayList<>();
                for (Map<String, Object> m : (List<Map<String, Object>>) map.get("lectures")) {
                    lectures.add(new LectureTable(m));
                }

                String code = map.get("code").toString();

                if (!code.equals(activity.classroomInfo.code)) {
                    updatedClassList.add(map);
                }
            }

            // If the last class is removed, the candidate's whole entry is dropped; otherwise the
            // filtered list replaces "classes" and the entry is written back. Example: removing A
            // from [A, B] leaves [B] and a put, while removing A from [A] leaves [] and a remove.
            if (updatedClassList.size() == 0) {
                runner.remove(cacheKey);
            } else {
                dataMap.put("classes", updatedClassList);
                cacheEntry.value = dataMap;
                runner.put(cacheEntry);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public final void onStop() {

        // Dismisses the progress dialog passed in by the caller and closes the classroom activity.
        dialog.dismiss();
        activity.finish();
    }

    @Override
    public final void onStart() {
    }

    // Constructor
    public ClassDeleteTask(ClassroomActivity activity, boolean deleteContent, AlertDialog dialog) {
        this.activity = activity;
        this.deleteContent = deleteContent;
        this.dialog = dialog;
    }
}
