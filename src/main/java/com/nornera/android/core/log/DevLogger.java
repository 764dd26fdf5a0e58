/*
 * Writes to logcat under one fixed tag. Info and warning calls check the CoreSettings flag on
 * every call, so turning logs off takes effect at once.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.CoreSettings;

/**
 * Messages meant for the developer of the app. Info and warnings are written only while logs are
 * enabled in {@link CoreSettings}; errors are always written.
 */
public final class DevLogger
{
  private static final String TAG = "NorneRa";

  private DevLogger()
  {
  }

  public static void i(String message)
  {
    if (CoreSettings.isLogEnabled())
    {
      Log.i(TAG, message);
    }
  }

  /**
   * Writes the message with the package name of the app it comes from.
   */
  public static void i(Context context, String message)
  {
    // Goes through i(String), so the same flag applies; a null context throws before the flag is
    // checked.
    i(message + " (" + context.getPackageName() + ")");
  }

  public static void w(String message)
  {
    if (CoreSettings.isLogEnabled())
    {
      Log.w(TAG, message);
    }
  }

  public static void w(String message, Throwable throwable)
  {
    if (CoreSettings.isLogEnabled())
    {
      Log.w(TAG, message, throwable);
    }
  }

  public static void e(String message)
  {
    Log.e(TAG, message);
  }
}
