/*
 * Checks the permission request path. InLoco.requestPermissions starts PermissionsRequestActivity
 * from the calling activity, and that activity asks Android for exactly the given permissions. It
 * maps each answer to true when granted, passes the map to the listener and then finishes.
 * showDialog builds that activity from the intent the caller started, because Robolectric records
 * started activities without launching them.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InLocoPermissionsTest
{
  @Test
  public void userAnswerReachesTheListener()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Map<String, Boolean> answer = new HashMap<>();
    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    InLoco.requestPermissions(activity, permissions, false, new PermissionsListener()
    {
      @Override
      public void onPermissionsResult(Map<String, Boolean> results)
      {
        answer.putAll(results);
      }
    });

    PermissionsRequestActivity dialog = showDialog(activity);
    assertArrayEquals(permissions, shadowOf(dialog).getLastRequestedPermission().requestedPermissions);
    // Answers with fine location denied and coarse location granted, so the map must show each
    // permission decided separately, in request order.
    dialog.onRequestPermissionsResult(0, permissions,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

    Map<String, Boolean> expected = new HashMap<>();
    expected.put(Manifest.permission.ACCESS_FINE_LOCATION, false);
    expected.put(Manifest.permission.ACCESS_COARSE_LOCATION, true);
    assertEquals(expected, answer);
    // The dialog finishes once it has delivered its answer.
    assertTrue(dialog.isFinishing());
  }

  @Test
  public void coarseRequestAsksForCoarseLocation()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    InLoco.requestCoarseLocationPermission(activity, true);

    // The coarse request must ask for coarse location alone, without fine location.
    assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
        shadowOf(showDialog(activity)).getLastRequestedPermission().requestedPermissions);
  }

  private static PermissionsRequestActivity showDialog(Activity activity)
  {
    return Robolectric.buildActivity(PermissionsRequestActivity.class, shadowOf(activity).getNextStartedActivity())
        .setup()
        .get();
  }
}
