/*
 * Holds two elapsedRealtime readings and a running flag; that clock counts from boot, deep sleep
 * included, and ignores wall-clock changes, so a user changing the time cannot skew a measurement.
 */
package com.nornera.android.core.private_;

import android.os.SystemClock;

/**
 * Measures the time between start and stop on the elapsed-realtime clock.
 */
public class Stopwatch
{

  private long startTime;
  private long stopTime;
  private boolean running;

  public void start()
  {
    startTime = SystemClock.elapsedRealtime();
    running = true;
  }

  public void stop()
  {
    stopTime = SystemClock.elapsedRealtime();
    running = false;
  }

  /**
   * Milliseconds from start to stop. While running, up to now.
   */
  public long getElapsedTime()
  {
    long end = running ? SystemClock.elapsedRealtime() : stopTime;
    return end - startTime;
  }

}
