package com.nornera.android.location;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Interface that defines how location entities should interact
 */
public interface LocationEvents
{
  void start();

  void postTask(@NonNull Runnable r);

  void stop();

  void handleAction(String action);

  void removeAction(String action);

  /**
   * action must not be null. payload may be null, and callers pass either null or intent extras.
   */
  void dispatchEvent(@NonNull String action, Bundle payload);
}
