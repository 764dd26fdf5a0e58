package com.nornera.android.location;

/**
 * Class containing public actions that are broadcast/dispatched
 */
public class LocationActions
{
  /**
   * These values are public, and receivers filter on them. Changing a string breaks those
   * receivers.
   */
  public static final String ACTION_VISIT_EVENT = "com.nornera.android.location.VISIT_EVENT";

  public static final String ACTION_VISIT_EVENT_EXTRAS_PROCESSED_EVENT = "com.nornera.android.location.EXTRAS_PROCESSED_LOCALIZATION_EVENT";
}
