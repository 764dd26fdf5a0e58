package com.nornera.android.location;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Interface that defines how location entities should interact
 */
public interface LocationEvents
{
  void start();

  void startAndRun(@NonNull Runnable r);

  void pause();

  void requestLocalization(String action);

  void forceLocalization(String action);

  /**
   * action must not be null. payload may be null, and callers pass either null or intent extras.
   */
  void handleAction(@NonNull String action, Bundle payload);
}
