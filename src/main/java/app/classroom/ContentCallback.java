/*
 * Handles the result of one asynchronous step in opening a class, in one of two modes fixed by
 * which constructor was used. In mode 0 the result is an ApiResponse. On failure, a load task of
 * kind 4 is queued with the stored code. On success, the returned data is cached and a load task
 * of kind 5 is queued to import it. In mode 1 the result is a StatusMessage: the progress dialog
 * is closed, and on success the owner's importer is published and the classroom activity is
 * started.
 */
package app.classroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.gallatec.testcentreclient.act.ClassroomActivity;
import com.gallatec.testcentreclient.db.CandidateTable;

import app.background.AsyncLoadTask;
import app.cache.CacheEntry;
import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import app.net.ApiResponse;
import app.net.StatusMessage;
import app.settings.AppSettings;
import app.tasks.TaskRunner;

import java.util.Map;

public final class ContentCallback implements ResultCallback {

    public final RegnoFragment owner;
    public final AlertDialog dialog;
    public final String regnoOrClassCode;
    /**
     * 0 comes from the (owner, regno, dialog) constructor and 1 from the (owner, dialog,
     * classCode) one; onResult treats every value other than 0 like 1.
     */
    public final int mode;

    /**
     * The two constructors differ only in argument order, so swapping the dialog and string
     * arguments silently changes the mode.
     */
    public ContentCallback(RegnoFragment owner, AlertDialog dialog, String classCode) {
        mode = 1;
        this.owner = owner;
        this.dialog = dialog;
        this.regnoOrClassCode = classCode;
    }

    public ContentCallback(RegnoFragment owner, String regno, AlertDialog dialog) {
        this.mode = 0;
        this.owner = owner;
        this.regnoOrClassCode = regno;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(Object result) {

        switch (mode) {
            case 0 : {
                // Import the downloaded lecture content
                ApiResponse response = (ApiResponse) result;
                // A fresh importer replaces owner.classList before either branch, so whichever
                // load task runs fills the same object that mode 1 later reads.
                DataImporter list = owner.classList = new DataImporter();

                // On a failed response no data is used; the load task gets the code string itself
                // instead.
                if(!response.status) {
                    Context context = owner.getContext();
                    androidx.camera.core.processing.ThreeArgRunnable callback = new androidx.camera.core.processing.ThreeArgRunnable(owner, dialog, response, 7);
                    AsyncLoadTask task = new AsyncLoadTask(list, context, regnoOrClassCode, callback, 4);
                    TaskRunner runner = new TaskRunner(2, task);
                    runner.execute();
                }
                else {
                    // The payload sits under the "data" key of the response's data map.
                    Map data = (Map) response.data.get("data");
                    Gson gson = new Gson();
                    // The class list is saved for offline use; AsyncLoadTask kind 4 reads it back.
                    new TaskRunner(10, AppSettings.lectureFolder).put(new CacheEntry(data, CandidateTable.CreateRegnoHash(regnoOrClassCode)));
                    // Same object as list above, read back through the owner.
                    DataImporter importer = owner.classList;
                    Context context = owner.getContext();
                    androidx.camera.video.internal.ClassListReadyRunnable callback = new androidx.camera.video.internal.ClassListReadyRunnable(13, owner, dialog);
                    AsyncLoadTask task = new AsyncLoadTask(importer, context, data, callback, 5);
                    TaskRunner runner = new TaskRunner(2, task);
                    runner.execute();
                }

                return;
            }
            default : {
                // Open the classroom once the content is ready
                StatusMessage status = (StatusMessage) result;
                // Dismissed before branching, so the dialog closes on both success and failure.
                dialog.dismiss();

                if (status.success) {
                    DataImporter list = owner.classList;
                    // The chosen class is recorded before the list is published on the static
                    // instance and the activity is started.
                    list.selectedClass = this.regnoOrClassCode;
                    DataImporter.instance = list;
                    owner.startActivity(new Intent(owner.getContext(), ClassroomActivity.class));
                } else {
                    DialogHelper.showMessage(owner.getContext(), status.message, "Select Class", "", null, "Close");
                }

                return;
            }
        }

    }

}
