/*
 * Event carrying the RequestOverview of a failed request; the overview is set once at
 * construction.
 */
package com.nornera.android.common.private_;

import com.nornera.android.core.private_.RequestOverview;

/**
 * A request to the server failed; the overview says how.
 */
public class RequestOverviewEvent implements Event
{
  private final RequestOverview overview;

  public RequestOverviewEvent(RequestOverview overview)
  {
    this.overview = overview;
  }
}
