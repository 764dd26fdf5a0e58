/*
 * Wraps the three time readings the SDK uses (wall clock, time since boot and zone id) behind
 * instance methods that a subclass can override.
 */
package com.nornera.android.core.private_;

import android.os.SystemClock;

import java.util.TimeZone;

/**
 * The source of time of the SDK. Components take it instead of reading the system clocks, so a
 * test can hand them another time.
 */
public class Clock
{

  /**
   * Wall-clock time in milliseconds since the epoch.
   */
  public long currentTimeMillis()
  {
    // Jumps when the device time is changed, so intervals measured with it can be wrong;
    // elapsedRealtime does not jump.
    return System.currentTimeMillis();
  }

  /**
   * Milliseconds since boot, including deep sleep. It never goes back, unlike the wall clock.
   */
  public long elapsedRealtime()
  {
    return SystemClock.elapsedRealtime();
  }

  /**
   * The id of the device's time zone, such as "America/Sao_Paulo".
   */
  public String getTimeZoneId()
  {
    return TimeZone.getDefault().getID();
  }

}
