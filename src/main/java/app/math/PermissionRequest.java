package app.math;

import android.content.Context;

import app.tasks.TaskRunner;

import java.util.ArrayList;

public final class PermissionRequest
{
  public final PermissionResultCallback listener;
  public static final ArrayList requesters = new ArrayList();
  public final ArrayList grantedPermissions;
  public final Context context;
  public final String[] permissions;

  public PermissionRequest(Context context, String[] permissions, TaskRunner listener)
  {
    this.grantedPermissions = new ArrayList();

    this.context = context;
    this.permissions = permissions;
    // The TaskRunner is stored as the PermissionResultCallback listener, so TaskRunner must be a PermissionResultCallback.
    this.listener = listener;
  }
}
