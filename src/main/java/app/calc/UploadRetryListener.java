package app.calc;

import android.content.Context;
import android.content.DialogInterface;

/**
 * "Retry" of a failed upload: sends the session again with the same flag and completion.
 */
public final class UploadRetryListener implements DialogInterface.OnClickListener
{
    public final TestSession session;
    public final Context context;
    public final boolean keepDialog;
    public final Runnable onDone;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        session.upload(context, onDone, keepDialog);
    }

    public UploadRetryListener(TestSession session, Context context, boolean keepDialog, Runnable onDone)
    {
        this.session = session;
        this.context = context;
        this.keepDialog = keepDialog;
        this.onDone = onDone;
    }
}
