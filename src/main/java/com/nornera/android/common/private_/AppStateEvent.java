/*
 * Carries the new state string; AppStateProvider publishes it only when the state actually
 * changes.
 */
package com.nornera.android.common.private_;

/**
 * The app went to the foreground or to the background: the state is
 * {@link AppStateProvider#FOREGROUND} or {@link AppStateProvider#BACKGROUND}.
 */
public class AppStateEvent implements Event
{
  private final String state;

  public AppStateEvent(String state)
  {
    this.state = state;
  }

  public String getState()
  {
    return state;
  }
}
