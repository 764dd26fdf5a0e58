/*
 * Runs location tracking as a scheduled job. onStartJob and onStopJob each post their work to the
 * SDK thread and return at once. The start task sets the static running flag, looks up the event
 * bus and error reporter from Environment, notifies start listeners, publishes a started event and
 * sends a fixed action to the location controller. The stop task notifies stop listeners,
 * publishes a stopped event and clears the flag. Failures in either task go to uncaughtException,
 * which publishes a stopped event or finishes the job, then reports the error.
 */
package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.QueuedRunnable;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.LocationServiceStartedEvent;
import com.nornera.android.location.internal.LocationServiceStoppedEvent;
import com.nornera.android.location.internal.LocationServiceNotifier;

/**
 * {@link JobService} implementation that runs location tracking in background
 */
public class LocationJobService extends JobService
{
  private static final String TAG = LogTags.forClass(LocationJobService.class);

  // Indicates if job service is running
  private static boolean running = false;

  /**
   * Assigned in the start task; uncaughtException checks it for null because this lookup may be
   * what failed.
   */
  private EventBus eventStream;
  private SdkErrorReporter errorNotifier;

  // JobService overrides

  @Override
  public boolean onStartJob(final JobParameters params)
  {
    postToInLocoThread(new QueuedRunnable()
    {
      @Override
      public void run()
      {
        try
        {
          running = true;
          eventStream = Environment.getEventStream();
          errorNotifier = Environment.getErrorReporter();
          LocationServiceNotifier.ServiceLifecycleNotifier.notifyServiceStarted(getApplicationContext());
          eventStream.publish(new LocationServiceStartedEvent());
          ComponentAccessor.getLocationController().handleAction("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", null);
        }
        catch (Throwable e)
        {
          uncaughtException(e, params);
        }
      }
    });
    // Returning true tells the system the job keeps running after this method returns, since the
    // work happens later on the SDK thread; the job then ends through jobFinished or a stop from
    // the system.
    return true;
  }

  @Override
  public boolean onStopJob(final JobParameters params)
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
          running = false;
        }
        catch (Throwable e)
        {
          uncaughtException(e, params);
        }
      }
    });
    // Returning false asks the system not to reschedule the job after it is stopped.
    return false;
  }

  // Public static methods

  /**
   * Indicates whether the Job Service is running
   *
   * @return <b>true</b> if job is running
   */
  public static boolean isJobServiceRunning()
  {
    // The flag is static, so it reflects the last start or stop task run in this process rather
    // than one service instance; it is written on the SDK thread and may be read from any thread.
    return running;
  }

  // Private methods

  private static void postToInLocoThread(QueuedRunnable stepBlock)
  {
    EventQueue.getInstance()
        .subscribeOn(ThreadProvider.getSdkThread())
        .then(stepBlock)
        .execute();
  }

  private void uncaughtException(Throwable t, JobParameters params)
  {
    try
    {
      if (eventStream != null)
      {
        // Notifies all receivers of error
        eventStream.publish(new LocationServiceStoppedEvent());
      } else {
        //In case it fails somehow to retrieve EventBus
        jobFinished(params, false);
      }

      errorNotifier.report(TAG, t, LocationConstants.LOCATION);
    }
    catch (Throwable ignored)
    {
    }
  }
}
