/*
 * Process-wide static holder of one Context; volatile, so a context set on one thread is seen by
 * the others.
 */
package com.nornera.android.core;

import android.content.Context;

/**
 * Holds the application context for the whole process, so components that are created without a
 * context can still reach one.
 */
public final class AppContextHolder
{
  private static volatile Context context;

  private AppContextHolder()
  {
  }

  /**
   * Keeps the application context of the given context. Calling it again replaces the held one.
   *
   * @param context any context of the app; a null context is ignored.
   */
  public static void initialize(Context context)
  {
    if (context != null)
    {
      Context appContext = context.getApplicationContext();
      // Falls back to the given context when it has no application context, so a non-null argument
      // always leaves something held.
      AppContextHolder.context = appContext != null ? appContext : context;
    }
  }

  /**
   * @return the application context, or null when initialize was never called in this process.
   */
  public static Context getContext()
  {
    return context;
  }
}
