/*
 * Holds only the Feature enum that SdkInitializer uses to list what an SDK requires.
 */
package com.nornera.android.common.core;

/**
 * The features of the device an SDK can require.
 */
public final class SdkFeatures
{
  public enum Feature
  {
    LOCATION_UPDATE,
    PLACES_TRACKER
  }

  private SdkFeatures()
  {
  }
}
