/*
 * Reports the result of a settings update. onResult first runs the completion handler, whatever
 * the status. Then, unless silent, it shows a dialog with the server message on failure, or a long
 * toast with it on success.
 */
package app.calc;

import android.content.Context;
import android.widget.Toast;

import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import app.net.ApiResponse;
import app.callbacks.ActionHandler;

public final class SettingsUpdateCallback implements ResultCallback
{
  /**
   * onComplete is stored as a Runnable, so ActionHandler must be one; null skips it.
   */
  public SettingsUpdateCallback(Context context, ActionHandler onComplete, boolean silent)
  {
    onCompleteRunnable = onComplete;
    this.silent = silent;
    this.context = context;
  }

  @Override
  public final void onResult(final Object result)
  {
    final ApiResponse response = (ApiResponse)result;
    //Run callback if not null
    if(onCompleteRunnable != null)
      onCompleteRunnable.run();

    if(!response.status)
    {
      if(!silent)
        DialogHelper.showDialog(context, response.message, "Updating Settings", "", null, "Close");
    }
    else if(!silent)
      Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
  }

  public final boolean silent;
  public final Context context;
  public final Runnable onCompleteRunnable;
}
