/*
 * Holds a process-wide log flag in a volatile static, so a change made on any thread is seen by
 * DevLogger on all the others.
 */
package com.nornera.android.core;

/**
 * Process-wide settings of the core. Logs are enabled until the options say otherwise.
 */
public final class CoreSettings
{
  private static volatile boolean logEnabled = true;

  private CoreSettings()
  {
  }

  public static void setLogEnabled(boolean enabled)
  {
    logEnabled = enabled;
  }

  public static boolean isLogEnabled()
  {
    return logEnabled;
  }
}
