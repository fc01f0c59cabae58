/*
 * A ResultCallback that dispatches on kind, with three untyped slots read as different types per
 * kind. Kind 0 handles a submission response: success shows a toast and, in EXAM mode, reports
 * false to the waiting callback. A failed submission shows a non-cancellable dialog whose Submit
 * button retries through DialogClickListener kind 0. Kind 1 handles a material download status.
 * Every other kind handles a session lookup for a registration number, either continuing that
 * session or asking the server to start a test.
 */
package app.calc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.classroom.DownloadClickListener;
import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import app.net.ApiClient;
import app.net.ApiResponse;
import app.net.StatusMessage;
import app.callbacks.ResultHandler;
import ui.registration.CentreIdFragment;

import java.util.HashMap;

public final class TestActionCallback implements ResultCallback
{
    /**
     * 0 and 1 have their own cases; every other value falls to the default case.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void onResult(Object result)
    {
        switch(kind)
        {
            case 0:
            {
                TestSession session = (TestSession) first;
                Context context = (Context) second;
                ResultCallback callback = (ResultCallback) third;
                ApiResponse response = (ApiResponse) result;

                if(response.status)
                {
                    Toast.makeText(context, "Successful Exam Submission", Toast.LENGTH_LONG).show();

                    // Only EXAM mode, compared ignoring case, reports back; other modes just show
                    // the toast.
                    if(session.cbtData.mode.equalsIgnoreCase("EXAM"))
                    {
                        callback.onResult(Boolean.FALSE);
                    }
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Failed Exam Submission");
                    builder.setMessage(response.message);
                    // The retry reuses the same session, context and callback, so each further
                    // failure shows this dialog again until a submission succeeds.
                    builder.setPositiveButton("Submit", new DialogClickListener(session, context, callback, 0));
                    // Not cancellable, so Submit is the only way out of the dialog.
                    builder.setCancelable(false);
                    builder.create().show();
                }
                return;
            }
            case 1:
            {
                DownloadClickListener listener = (DownloadClickListener) first;
                View view = (View) second;
                View anchorView = (View) third;
                StatusMessage message = (StatusMessage) result;

                if(message.success)
                {
                    Toast.makeText(view.getContext(), message.message, Toast.LENGTH_SHORT).show();
                    // Refreshes the list so the downloaded item's new state is shown.
                    listener.holder.adapter.notifyDataSetChanged();
                }
                else
                {
                    // On failure the server message is shown in a dialog built on the anchor
                    // view's context.
                    DialogHelper.showMessage(anchorView.getContext(), message.message, "Download Materials", "", null, "Close");
                }
                return;
            }
            default:
            {
                CentreIdFragment fragment = (CentreIdFragment) first;
                Dialog dialog = (AlertDialog) second;
                String regno = (String) third;
                // A null result means no stored session was found for this regno.
                TestSession session = (TestSession) result;

                // The lookup dialog closes and the regno input is re-enabled before either next
                // step.
                if(session != null)
                {
                    dialog.dismiss();
                    fragment.regnoContainer.setEnabled(true);

                    // A finished session is uploaded with a progress dialog (silent false) and no
                    // follow-up action; an unfinished one goes to the preview.
                    if(session.cbtData.done)
                    {
                        session.upload(fragment.getContext(), null, false);
                    }
                    else
                    {
                        fragment.proceedToPreview();
                    }
                }
                else
                {
                    // No session, so the server is asked to start one for this regno at the
                    // fragment's last centre id, along with whether the device has a front camera.
                    // The reply goes to a ResultHandler built with 5, the fragment and the
                    // still-open dialog.
                    ApiClient apiClient = new ApiClient();
                    String centreId = fragment.lastCentreId;
                    boolean hasFrontCamera = fragment.getContext().getPackageManager()
                            .hasSystemFeature("android.hardware.camera.front");
                    ResultHandler handler = new ResultHandler(5, fragment, dialog);
                    HashMap map = new HashMap<>();
                    map.put("regno", regno);
                    map.put("centre_id", centreId);
                    map.put("has_camera", hasFrontCamera);
                    apiClient.sendWithChecksum("https://www.examhost.example/restapi/testcentre/test_start", map, handler);
                }
                return;
            }
        }
    }

    public TestActionCallback(Object first,Object second,Object third,int kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
