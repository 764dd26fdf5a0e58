package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.DeviceUtils;
import com.nornera.android.location.core.LocationFeature;
import com.nornera.android.location.internal.ComponentAccessor;

/**
 * Static gate checks run before any geofencing work.
 */
public class GeofencingPermissions {

  private static final String TAG = LogTags.forClass(GeofencingPermissions.class);

  /**
   * Null means availability has not been checked yet. Once set, it is kept for the life of the
   * process.
   */
  private static Boolean cachedEnabled = null;

  /**
   * Checks (once, then cached) whether geofencing is enabled.
   */
  public static boolean isEnabled(Context context) {

    // Checked on every call, before the cache, so an unsupported feature always yields false.
    if (!LocationFeature.GEOFENCING.isSupported()) {
      // Geofencing not supported in this device.
      return false;
    }
    // The result is computed under the class lock only on first use. Later calls read the cached
    // value.
    if (cachedEnabled == null) {
      synchronized (GeofencingPermissions.class) {
        if (cachedEnabled == null) {
          return checkEnabled(context);
        }
      }
    }
    return cachedEnabled;
  }

  private static boolean checkEnabled(Context context) {
    if (DeviceUtils.isGeofencingAvailable(context)) {
      return cachedEnabled = true;
    }
    return cachedEnabled = false;
  }

  /**
   * Checks if Fine Location Permissions are allowed
   *
   * @return true if the app has been granted Fine Location Permissions.
   */
  public static boolean hasFineLocationPermission(Context context) {
    // Always false when isEnabled is false. The stored permission state is not consulted in that
    // case.
    return isEnabled(context) &&
        ComponentAccessor.getLocationSettings().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /**
   * Checks if the parameters for geofencing are met.
   *
   * @return true when the pre-requisites for geofencing are met.
   */
  public static boolean canGeofence(Context context) {
    // Needs both the fine-location permission and the geofencing setting in location storage.
    return hasFineLocationPermission(context) &&
        ComponentAccessor.getLocationSettings().isGeofencingEnabled();
  }

}
