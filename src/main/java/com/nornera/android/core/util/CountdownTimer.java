/*
 * One-shot timer on a TimerHandle: start posts a single delayed runnable and cancel withdraws it,
 * and the callback is reached only through that runnable.
 */
package com.nornera.android.core.util;

/**
 * A one-shot timer that calls its callback on the handle's thread once the delay given to start
 * has passed, unless it is cancelled first.
 */
public class CountdownTimer
{
  private final TimerHandle handle;
  private final TimerCallback callback;
  /**
   * One shared runnable instance, so removeCallbacks in start and cancel matches exactly what was
   * posted.
   */
  private final Runnable timeout = new Runnable()
  {
    @Override
    public void run()
    {
      callback.onTimeout();
    }
  };

  public CountdownTimer(TimerHandle handle, TimerCallback callback)
  {
    this.handle = handle;
    this.callback = callback;
  }

  /**
   * Starts the countdown; a countdown already running starts over.
   */
  public void start(long delayMillis)
  {
    // Removing first keeps at most one pending timeout, so a second start replaces the earlier
    // deadline instead of adding a second call.
    handle.removeCallbacks(timeout);
    handle.postDelayed(timeout, delayMillis);
  }

  public void cancel()
  {
    handle.removeCallbacks(timeout);
  }
}
