/*
 * One queued download job: display title, files keyed by local path, completion callback.
 */
package app.calc;

import java.util.HashMap;

public final class DownloadTask
{
  public DownloadTask()
  {
    title = "";
    files = new HashMap();
    callback = null;
  }

  public String title;
  public HashMap files;
  public TestActionCallback callback;
}
