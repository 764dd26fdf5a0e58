/*
 * Maps each SDK feature to the Android system feature it needs and checks that feature through the
 * package manager of the held application context.
 */
package com.nornera.android.location.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.AppContextHolder;

/**
 * The SDK's features that need the device to have some hardware.
 */
public enum LocationFeature
{
  /**
   * Geofencing counts as supported whenever the device declares location hardware.
   */
  GEOFENCING(PackageManager.FEATURE_LOCATION);

  private final String systemFeature;

  LocationFeature(String systemFeature)
  {
    this.systemFeature = systemFeature;
  }

  /**
   * @return true when the device declares the system feature this one needs; false while no
   * application context is held.
   */
  public boolean isSupported()
  {
    Context context = AppContextHolder.getContext();
    // The null check comes first, so the package manager is never touched while no context has
    // been stored.
    return context != null && context.getPackageManager().hasSystemFeature(systemFeature);
  }
}
