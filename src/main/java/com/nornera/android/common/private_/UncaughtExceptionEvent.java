/*
 * Immutable event pairing a throwable with the thread it was thrown on, both fixed at construction
 * and read through getters.
 */
package com.nornera.android.common.private_;

/**
 * A throw that no code caught, with the thread it happened on.
 */
public class UncaughtExceptionEvent implements Event
{
  private final Thread thread;
  private final Throwable throwable;

  public UncaughtExceptionEvent(Thread thread, Throwable throwable)
  {
    this.thread = thread;
    this.throwable = throwable;
  }

  public Thread getThread()
  {
    return thread;
  }

  public Throwable getThrowable()
  {
    return throwable;
  }
}
