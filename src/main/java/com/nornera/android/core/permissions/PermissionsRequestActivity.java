/*
 * The static request filters what to ask, stores the listener in a shared table under a fresh id
 * and starts this activity with the full list, the list to ask and the id as extras. onCreate
 * shows the system dialog for the asked list; onRequestPermissionsResult takes the listener back
 * out by the id from its intent, tells it the results and finishes. The table is static and
 * guarded by its own lock, so it outlives each activity instance within the process.
 */
package com.nornera.android.core.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for runtime permissions on behalf of an app's Activity and tells the answer to a
 * {@link PermissionsListener}. It shows nothing of its own: it only holds the system dialog, and
 * finishes once the user has answered.
 */
public class PermissionsRequestActivity extends Activity
{
  private static final String EXTRA_PERMISSIONS = "com.nornera.android.core.permissions.PERMISSIONS";
  private static final String EXTRA_ASKED = "com.nornera.android.core.permissions.ASKED";
  private static final String EXTRA_REQUEST_ID = "com.nornera.android.core.permissions.REQUEST_ID";

  /**
   * The listeners of the requests not answered yet, by request id.
   */
  private static final SparseArray<PermissionsListener> LISTENERS = new SparseArray<>();
  /**
   * Read and written only under the LISTENERS lock; ids start at 1, so the 0 default of a missing
   * extra never finds a listener.
   */
  private static int lastRequestId;

  /**
   * Asks for the permissions not granted yet. One the user denied before is not asked again
   * unless askIfDenied. When nothing is left to ask, the listener is told at once.
   *
   * @param listener told each permission requested, mapped to whether it is granted; may be null
   */
  public static void request(Activity activity, String[] permissions, boolean askIfDenied,
                             @Nullable PermissionsListener listener)
  {
    List<String> toAsk = new ArrayList<>();
    for (String permission : permissions)
    {
      // Below Android 6 nothing is added, so the listener is answered at once.
      // shouldShowRequestPermissionRationale is true after an earlier denial, which is how a
      // denied permission is left out unless askIfDenied.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGranted(activity, permission)
          && (askIfDenied || !activity.shouldShowRequestPermissionRationale(permission)))
      {
        toAsk.add(permission);
      }
    }

    if (toAsk.isEmpty())
    {
      if (listener != null)
      {
        // No dialog is shown, so the result is the current state of every requested permission.
        listener.onPermissionsResult(getResults(activity, permissions, new String[0], new int[0]));
      }
      return;
    }

    int requestId;
    synchronized (LISTENERS)
    {
      requestId = ++lastRequestId;
      // A null listener is stored too, and removed when the answer comes.
      LISTENERS.put(requestId, listener);
    }
    activity.startActivity(new Intent(activity, PermissionsRequestActivity.class)
        .putExtra(EXTRA_PERMISSIONS, permissions)
        .putExtra(EXTRA_REQUEST_ID, requestId)
        .putStringArrayListExtra(EXTRA_ASKED, new ArrayList<>(toAsk)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A recreated activity has its request on the screen already.
    if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      List<String> asked = getIntent().getStringArrayListExtra(EXTRA_ASKED);
      // The request code is not used; the id travels in the intent instead.
      requestPermissions(asked.toArray(new String[0]), 0);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    PermissionsListener listener;
    synchronized (LISTENERS)
    {
      int requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
      listener = LISTENERS.get(requestId);
      LISTENERS.remove(requestId);
    }
    if (listener != null)
    {
      // The map covers the whole requested list, not only what was asked.
      listener.onPermissionsResult(getResults(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), permissions,
          grantResults));
    }
    // Finishes even when no listener is found, so the activity never stays open.
    finish();
  }

  /**
   * Each requested permission as the user answered it, or as it stands when it was not asked.
   */
  private static Map<String, Boolean> getResults(Activity activity, String[] requested, String[] answered,
                                                 int[] grantResults)
  {
    Map<String, Boolean> results = new HashMap<>();
    for (String permission : requested)
    {
      results.put(permission, isGranted(activity, permission));
    }
    // Answers overwrite the current state; the answered arrays can be empty when the dialog is
    // interrupted, leaving every permission at its current state. For example, requested A and B
    // with A granted and only B asked and denied gives {A=true, B=false}.
    for (int i = 0; i < answered.length && i < grantResults.length; i++)
    {
      results.put(answered[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
    }
    return results;
  }

  private static boolean isGranted(Activity activity, String permission)
  {
    return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
  }
}
