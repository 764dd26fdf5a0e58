/*
 * Counts started activities through lifecycle callbacks and derives a foreground or background
 * state from the count, publishing on the shared event bus at every change. The first state comes
 * from the process importance, which is read before the callbacks are registered.
 */
package com.nornera.android.common.private_;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracks whether the app is in the foreground, by counting its started activities. Each change
 * is published as an {@link AppStateEvent}; coming to the foreground also publishes a
 * {@link PermissionCheckEvent}, since the user may have changed settings meanwhile. Until an
 * activity starts or stops, the state is the one the process had when the tracking began.
 */
public class AppStateProvider implements Application.ActivityLifecycleCallbacks
{
  public static final String FOREGROUND = "FOREGROUND";
  public static final String BACKGROUND = "BACKGROUND";

  private final EventBus eventStream;
  /**
   * Guarded by the synchronized callbacks; it starts at zero even when the process began in the
   * foreground.
   */
  private int startedActivities;
  private volatile String state;

  AppStateProvider(Context context, EventBus eventStream)
  {
    this.eventStream = eventStream;
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(process);
    // A lower importance value means more visible, so anything at or below foreground importance
    // counts as foreground.
    state = process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? FOREGROUND : BACKGROUND;
    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
  }

  /**
   * @return {@link #FOREGROUND} or {@link #BACKGROUND}.
   */
  public String getState()
  {
    return state;
  }

  public boolean isForeground()
  {
    return FOREGROUND.equals(state);
  }

  @Override
  public synchronized void onActivityStarted(Activity activity)
  {
    startedActivities++;
    setState(FOREGROUND);
  }

  @Override
  public synchronized void onActivityStopped(Activity activity)
  {
    // Clamped so a stop with no counted start cannot make the count negative, which would stop
    // later stops from reaching zero.
    if (startedActivities > 0)
    {
      startedActivities--;
    }
    // Example: A starts (1, foreground), B starts (2, no event), A stops (1), B stops (0,
    // background).
    if (startedActivities == 0)
    {
      setState(BACKGROUND);
    }
  }

  private void setState(String newState)
  {
    // Only a change publishes, so repeated starts do not flood the bus; direct listeners run on
    // the thread that delivered the lifecycle callback.
    if (!newState.equals(state))
    {
      state = newState;
      eventStream.publish(new AppStateEvent(newState));
      if (FOREGROUND.equals(newState))
      {
        eventStream.publish(new PermissionCheckEvent());
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {
  }

  @Override
  public void onActivityResumed(Activity activity)
  {
  }

  @Override
  public void onActivityPaused(Activity activity)
  {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState)
  {
  }

  @Override
  public void onActivityDestroyed(Activity activity)
  {
  }
}
