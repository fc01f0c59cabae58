/*
 * Handles the server reply to TestSession.upload. It dismisses the progress dialog unless
 * keepDialog is set. On success it deletes the session's cached file, shows the server message and
 * runs onDone. On failure it offers Retry through UploadRetryListener, passing the same session,
 * context, flag and onDone.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import app.net.ApiResponse;
import app.settings.AppSettings;
import util.CommonUtils;

import java.io.File;

public final class UploadResultCallback implements ResultCallback
{
    public final TestSession session;

    public final boolean keepDialog;

    public final AlertDialog dialog;

    public final Context context;

    /** Runnable to run on successful upload, may be null */
    public final Runnable onDone;

    @Override
    public final void onResult(Object result)
    {
        ApiResponse response = (ApiResponse) result;

        // When upload runs silently, keepDialog is true and dialog is null, so nothing is
        // dismissed.
        if(!keepDialog)
        {
            if(dialog != null)
            {
                dialog.dismiss();
            }
        }

        if(response.status)
        {
            // The cached copy is named from session.testType inside AppSettings.testFolder; a
            // missing file is simply skipped.
            String path = CommonUtils.joinPath(AppSettings.testFolder, session.testType + ".txt");

            File file = new File(path);

            if(file.exists())
            {
                file.delete();
            }

            Toast.makeText(context.getApplicationContext(), response.message, Toast.LENGTH_LONG).show();

            if(onDone != null)
            {
                onDone.run();
            }
        }
        else
        {
            // On failure the cached file stays in place, so the result remains on disk while the
            // user decides to retry or close.
            DialogHelper.showMessage(context, response.message, "Uploading Result", "Retry",
                    new UploadRetryListener(session, context, keepDialog, onDone), "Close");
        }
    }

    public UploadResultCallback(TestSession session, boolean keepDialog, AlertDialog dialog, Context context, Runnable onDone)
    {
        this.session = session;
        this.keepDialog = keepDialog;
        this.dialog = dialog;
        this.context = context;
        this.onDone = onDone;
    }
}
