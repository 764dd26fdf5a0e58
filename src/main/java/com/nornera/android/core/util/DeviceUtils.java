/*
 * Decides whether location features can be used by combining class-path probes from
 * PlayServicesUtils with the app's runtime permission grant.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * What the device and the app's grants allow the SDK to use.
 */
public final class DeviceUtils
{
  /**
   * The permission Play services asks for activity recognition before Android 10.
   */
  private static final String PLAY_SERVICES_ACTIVITY_RECOGNITION = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";

  private DeviceUtils()
  {
  }

  /**
   * @return true when the app carries the geofencing API of Play services.
   */
  public static boolean isGeofencingAvailable(Context context)
  {
    return PlayServicesUtils.hasClass("com.google.android.gms.location.GeofencingClient");
  }

  /**
   * @return true when the activity recognition API is there and the app holds the permission it
   * needs on this Android version.
   */
  public static boolean canUseActivityRecognition(Context context)
  {
    // From Android 10 (API 29) the platform permission applies; below it, the Play services
    // permission is checked instead.
    String permission = Validator.isAboveOrEqualsAndroid29()
        ? Manifest.permission.ACTIVITY_RECOGNITION : PLAY_SERVICES_ACTIVITY_RECOGNITION;
    // The class probe runs first, so the permission query happens only when the API exists;
    // checkPermission with this process's pid and uid reports the app's own grant.
    return PlayServicesUtils.isActivityRecognitionAvailable(context)
        && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
  }
}
