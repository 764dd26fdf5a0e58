/*
 * Pairs the call that initializes an SDK with the list of device features that SDK needs.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.location.InLocoOptions;

import java.util.List;

/**
 * Initializes one SDK with the given options.
 */
public interface SdkInitializer
{
  void initialize(Context context, InLocoOptions options);

  List<SdkFeatures.Feature> getRequiredFeatures();
}
