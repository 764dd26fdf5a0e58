/*
 * Thin wrapper over an android.os.Handler bound to one Looper, so timers and posted work run on
 * that looper's thread whatever thread posts them.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread that timers and posted work run on.
 */
public class TimerHandle
{
  private final Handler handler;

  public TimerHandle(Looper looper)
  {
    this.handler = new Handler(looper);
  }

  public void post(Runnable runnable)
  {
    handler.post(runnable);
  }

  public void postDelayed(Runnable runnable, long delayMillis)
  {
    handler.postDelayed(runnable, delayMillis);
  }

  public void removeCallbacks(Runnable runnable)
  {
    // Removes every pending post of this same runnable instance, matched by identity.
    handler.removeCallbacks(runnable);
  }
}
