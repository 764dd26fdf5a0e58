/*
 * Default factory that makes real CountdownTimer instances; a subclass can return other timers.
 */
package com.nornera.android.core.util;

/**
 * Creates the timers of a component, so tests can hand it timers of their own.
 */
public class TimerFactory
{
  public CountdownTimer create(TimerHandle handle, TimerCallback callback)
  {
    // Each call makes a new timer with its own runnable, so timers never cancel one another.
    return new CountdownTimer(handle, callback);
  }
}
