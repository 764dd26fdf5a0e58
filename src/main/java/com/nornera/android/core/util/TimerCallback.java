/*
 * Single-method callback that a CountdownTimer runs on its handle's thread when the delay ends.
 */
package com.nornera.android.core.util;

/**
 * Hears a {@link CountdownTimer} run out.
 */
public interface TimerCallback
{
  void onTimeout();
}
