/*
 * Two-step callback for uploading progress, chosen by kind. Kind 0 takes the collected payload map
 * and, unless the map is empty, sends it signed to "lecture/upload_progress" with a kind 1
 * instance of this class as the reply handler. Any non-zero kind treats the result as an
 * ApiResponse and shows its message. Both steps show their messages in the same context under the
 * same title.
 */
package app.callbacks;

import android.content.Context;

import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import app.net.ApiClient;
import app.net.ApiResponse;

import java.util.Map;

public final class ProgressUploadCallback implements ResultCallback {
    public final int kind;
    public final Context context;
    public final String title;

    @Override
    public final void onResult(Object result) {
       switch (kind) {
           case 0:
               Map payload = (Map) result;

               // An empty map stops the upload here and shows a notice instead.
               if (payload.size() == 0) {
                   DialogHelper.showMessage(context, "there is no progress data to upload." , title , "" , null, "Close");

                   return;
               }

               ApiClient client = new ApiClient();
               client.sendSigned("lecture/upload_progress", payload, new ProgressUploadCallback(context, title, 1));
               break;

           default:
               ApiResponse response = (ApiResponse) result;

               DialogHelper.showMessage(context, response.message, title , "" , null, "Close");
               break;

       }
    }

    public ProgressUploadCallback(Context context, String title, int kind) {
        this.kind = kind;
        this.context = context;
        this.title = title;
    }
}
