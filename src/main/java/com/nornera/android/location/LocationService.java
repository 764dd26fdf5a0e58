/*
 * Runs location tracking as a started, never-bound service; each lifecycle callback posts its work
 * to the SDK thread through EventQueue and returns. The create task fetches the event bus,
 * notifies start listeners and publishes a started event. Each start command forwards the intent's
 * action and extras to the location controller; if the location component is disabled, it instead
 * publishes a stopped event and stops the service. The destroy task notifies stop listeners and
 * publishes a stopped event, and errors in any task go to uncaughtException.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.QueuedRunnable;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.LocationServiceStartedEvent;
import com.nornera.android.location.internal.LocationServiceStoppedEvent;
import com.nornera.android.location.internal.LocationServiceNotifier;

@SuppressLint("Registered") public class LocationService extends Service
{
  private static final String TAG = LogTags.forClass(LocationService.class);

  /**
   * Assigned by the onCreate task and read by the start-command and destroy tasks;
   * uncaughtException tests it for null in case the lookup itself failed.
   */
  private EventBus eventStream;

  @Override
  public void onCreate()
  {
    super.onCreate();
    postToInLocoThread(new QueuedRunnable()
    {
      @Override
      public void run()
      {
        try
        {
          eventStream = Environment.getEventStream();
          LocationServiceNotifier.ServiceLifecycleNotifier.notifyServiceStarted(getApplicationContext());
          eventStream.publish(new LocationServiceStartedEvent());
        }
        catch (Throwable e)
        {
          uncaughtException(e);
        }
      }
    });
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId)
  {
    postToInLocoThread(new QueuedRunnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The enabled check is repeated on every start command, so if location is disabled after
          // the service started, the next command shuts it down.
          if (LocationConstants.LOCATION.isEnabled())
          {
            AppContextHolder.initialize(getApplicationContext());
            // A null intent, or an intent without an action, is ignored rather than treated as an
            // error.
            if (intent != null)
            {
              String action = intent.getAction();
              if (action != null)
                ComponentAccessor.getLocationController().handleAction(action, intent.getExtras());
            }
          }
          else
          {
            eventStream.publish(new LocationServiceStoppedEvent());
            stopSelf();
          }
        }
        catch (Throwable e)
        {
          uncaughtException(e);
        }
      }
    });

    //Defines that the system should not recreate the service after killing
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy()
  {
    postToInLocoThread(new QueuedRunnable()
    {
      @Override
      public void run()
      {
        try
        {
          LocationServiceNotifier.ServiceLifecycleNotifier.notifyServiceStopped(getApplicationContext());
          eventStream.publish(new LocationServiceStoppedEvent());
        }
        catch (Throwable e)
        {
          uncaughtException(e);
        }
      }
    });
    // super.onDestroy runs right after posting, so the posted task runs later on the SDK thread.
    super.onDestroy();
  }

  @Nullable @Override
  public IBinder onBind(Intent intent)
  {
    //not implemented as the service wont be bound
    return null;
  }

  private static void postToInLocoThread(QueuedRunnable queuedRunnable)
  {
    EventQueue.getInstance()
        .subscribeOn(ThreadProvider.getSdkThread())
        .then(queuedRunnable)
        .execute();
  }

  private void uncaughtException(Throwable t)
  {
    try
    {
      if (eventStream != null)
      {
        // Notifies all receivers of error
        eventStream.publish(new LocationServiceStoppedEvent());
      } else {
        //In case it fails somehow to retrieve EventBus
        stopSelf();
      }

      // The reporter is looked up fresh here, and any failure while publishing or reporting is
      // swallowed, so this handler never throws.
      Environment.getErrorReporter().report(TAG, t, LocationConstants.LOCATION);
    }
    catch (Throwable ignored)
    {
    }
  }
}
