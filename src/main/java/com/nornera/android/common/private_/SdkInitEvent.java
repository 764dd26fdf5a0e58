/*
 * Immutable init-timing metric built through a Builder whose chained setters are copied into final
 * fields at build, and flattened by toMap for reporting. An unset duration is 0, mainThread false
 * and sdk null.
 */
package com.nornera.android.common.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How long an SDK took to initialize, and whether it did so on the main thread.
 */
public class SdkInitEvent implements Event
{
  private final long duration;
  private final boolean mainThread;
  private final String sdk;

  private SdkInitEvent(Builder builder)
  {
    duration = builder.duration;
    mainThread = builder.mainThread;
    sdk = builder.sdk;
  }

  /**
   * @return the metric as the data reporter sends it.
   */
  public Map<String, Serializable> toMap()
  {
    Map<String, Serializable> map = new HashMap<>();
    // The long and boolean are boxed into the Serializable map; all three keys are always present.
    map.put("duration", duration);
    map.put("main_thread", mainThread);
    map.put("sdk", sdk);
    return map;
  }

  public static class Builder
  {
    private long duration;
    private boolean mainThread;
    private String sdk;

    public Builder duration(long duration)
    {
      this.duration = duration;
      return this;
    }

    public Builder mainThread(boolean mainThread)
    {
      this.mainThread = mainThread;
      return this;
    }

    public Builder sdk(String sdk)
    {
      this.sdk = sdk;
      return this;
    }

    /**
     * Each call makes a new event from the builder's current values.
     */
    public SdkInitEvent build()
    {
      return new SdkInitEvent(this);
    }
  }
}
