/*
 * Defines the common module as a shared constant whose initialization stores the application
 * context through Environment. SdkModule initializes it ahead of every other module itself, so no
 * module has to list it as a dependency.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.location.InLocoOptions;

/**
 * The modules of the common SDK, which every other SDK module comes after.
 */
public final class CommonModules
{
  /**
   * Sets up the environment the SDKs share: the application context and the tracking of the app
   * state, which must see the activities from the start.
   */
  public static final SdkModule SDK = new SdkModule("Common - Sdk")
  {
    @Override
    protected void onInitialize(Context context, InLocoOptions options)
    {
      Environment.initialize(context);
    }
  };

  private CommonModules()
  {
  }
}
