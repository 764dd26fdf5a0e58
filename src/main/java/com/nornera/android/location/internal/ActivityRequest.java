/*
 * Bus message built through Builder; ActivityRecognitionModule reads its mode and activity set to
 * change the stored transitions.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

import java.util.Set;

/**
 * Asks to register (mode 1) or remove (mode 2) a set of activity transitions with Play services.
 * The transitions that then occur go to the listener.
 */
public class ActivityRequest implements Event
{
  private final int mode;
  private final Set<IntPair> activities;
  private final ServiceLocationListener<ActivityTransitionEvent> listener;

  private ActivityRequest(Builder builder)
  {
    mode = builder.mode;
    // The set is kept as given, without copying, so the builder's caller still shares it.
    activities = builder.activities;
    listener = builder.listener;
  }

  public int getMode()
  {
    return mode;
  }

  public Set<IntPair> getActivities()
  {
    return activities;
  }

  public ServiceLocationListener<ActivityTransitionEvent> getListener()
  {
    return listener;
  }

  public static class Builder
  {
    private final int mode;
    private Set<IntPair> activities;
    private ServiceLocationListener<ActivityTransitionEvent> listener;

    /**
     * The mode is fixed when the builder is made, while activities and listener stay null unless
     * set.
     */
    public Builder(int mode)
    {
      this.mode = mode;
    }

    public Builder setActivities(Set<IntPair> activities)
    {
      this.activities = activities;
      return this;
    }

    public Builder setListener(ServiceLocationListener<ActivityTransitionEvent> listener)
    {
      this.listener = listener;
      return this;
    }

    /**
     * Each build makes a new request that shares the builder's current activity set and listener.
     */
    public ActivityRequest build()
    {
      return new ActivityRequest(this);
    }
  }
}
