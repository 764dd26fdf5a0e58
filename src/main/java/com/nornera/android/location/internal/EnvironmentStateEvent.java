/*
 * Immutable event pairing an int environment state with its timestamp; FingerprintGenerator turns
 * it into an EnvironmentScan and keeps it only while that timestamp is within the recent-scan age
 * limit.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * The environment state detected for the device, with the time it was detected.
 */
public class EnvironmentStateEvent implements Event
{
  private final int environmentState;
  private final long timestamp;

  public EnvironmentStateEvent(int environmentState, long timestamp)
  {
    this.environmentState = environmentState;
    this.timestamp = timestamp;
  }

  public int getEnvironmentState()
  {
    return environmentState;
  }

  public long getTimestamp()
  {
    return timestamp;
  }
}
