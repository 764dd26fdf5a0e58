/*
 * Bundles core services for modules through a builder; build creates a new TaskScheduler from the
 * builder's context, so each CoreFeatures has its own scheduler.
 */
package com.nornera.android.core.private_;

import android.content.Context;

/**
 * The services of the core module that an SDK module is built with.
 */
public class CoreFeatures
{

  private final TaskScheduler taskScheduler;

  private CoreFeatures(Builder builder)
  {
    taskScheduler = new TaskScheduler(builder.context);
  }

  public TaskScheduler getTaskScheduler()
  {
    return taskScheduler;
  }

  public static class Builder
  {

    /**
     * Stays null unless withContext is called.
     */
    private Context context;

    public Builder withContext(Context context)
    {
      this.context = context;
      return this;
    }

    public CoreFeatures build()
    {
      return new CoreFeatures(this);
    }

  }

}
