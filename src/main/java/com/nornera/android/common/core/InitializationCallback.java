/*
 * ComponentRunner.run makes one of these two calls for each run.
 */
package com.nornera.android.common.core;

/**
 * Told by {@link ComponentRunner} whether the SDK could be initialized.
 */
public interface InitializationCallback
{
  void onInitialized();

  void onInitializationFailed();
}
