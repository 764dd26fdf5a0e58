/*
 * Pairs an action with its extras; both references are kept as passed, with no copy and no null
 * check.
 */
package com.nornera.android.common.private_;

import android.os.Bundle;

/**
 * An intent action the SDK received, with its extras, handed on to the modules.
 */
public class BroadcastEvent implements Event
{
  private final String action;
  private final Bundle extras;

  public BroadcastEvent(String action, Bundle extras)
  {
    this.action = action;
    this.extras = extras;
  }

  public String getAction()
  {
    return action;
  }

  public Bundle getExtras()
  {
    return extras;
  }
}
