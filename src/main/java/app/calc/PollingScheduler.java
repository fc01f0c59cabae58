/*
 * Holds one shared PollingScheduler, created on the first getInstance call. Its constructor starts
 * a DelayedRunner for ActionRunnable(9, this), with a delay of AppSettings.refreshInterval times
 * 1000, so 30 becomes 30000. cache and entries start empty.
 */
package app.calc;

import app.math.DelayedRunner;
import app.imageloader.ActionRunnable;
import app.settings.AppSettings;

import java.util.HashMap;

public final class PollingScheduler
{
  public PollingScheduler()
  {
    checkCallback = null;
    enabled = true;
    cache = new HashMap();
    entries = new HashMap();
    timer = new DelayedRunner(new ActionRunnable(9, this), AppSettings.refreshInterval * 1000);
    timer.setEnabled(true);
  }

  public static PollingScheduler getInstance()
  {
    if(instance == null)
      instance = new PollingScheduler();
    return instance;
  }

  public Runnable checkCallback;
  public boolean enabled;
  public DelayedRunner timer;
  public final HashMap cache;
  public final HashMap entries;
  public static PollingScheduler instance = null;
}
