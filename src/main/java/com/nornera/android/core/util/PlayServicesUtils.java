/*
 * Detects optional Play services APIs by looking up their classes by name, so the SDK can run when
 * they are absent from the class path.
 */
package com.nornera.android.core.util;

import android.content.Context;

/**
 * Which parts of Google Play services the app carries.
 */
public final class PlayServicesUtils
{
  private PlayServicesUtils()
  {
  }

  /**
   * @return true when the activity recognition API of Play services is on the class path.
   */
  public static boolean isActivityRecognitionAvailable(Context context)
  {
    return hasClass("com.google.android.gms.location.ActivityRecognitionClient");
  }

  static boolean hasClass(String name)
  {
    try
    {
      // forName also links and initialises the class; a LinkageError raised there is treated like
      // a missing class, so the probe returns false instead of throwing.
      Class.forName(name);
      return true;
    }
    catch (ClassNotFoundException | LinkageError e)
    {
      return false;
    }
  }
}
