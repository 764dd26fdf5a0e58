/*
 * Receives broadcast intents and passes each one, once the SDK components are initialized, to a
 * task on the SDK thread. The task filters by action and, where the background wakeup and visits
 * settings allow, forwards the intent to the location controller's handleAction. The broadcast's
 * pending result is finished on every path, including failures and failed initialization. Errors
 * are reported rather than thrown. Some actions also trigger the startup manager or publish a
 * timing record.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nornera.android.common.core.ComponentRunner;
import com.nornera.android.common.core.InitializationCallback;
import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.LocationEventData;
import com.nornera.android.common.private_.StandbyStateProvider;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.QueuedRunnable;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.core.util.ServiceLocator;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.internal.ComponentAccessor;

/**
 * Receives broadcast intents, queues their handling under LocationConstants.LOCATION and forwards
 * them to the location controller. Failures go to the error reporter instead of being thrown.
 */
public class LocationEventHandler implements Thread.UncaughtExceptionHandler
{

  private final String tag = LogTags.forClass(LocationEventHandler.class);

  /**
   * Uses a provider registered in ServiceRegistry when there is one; otherwise each call returns a
   * new, uncached instance.
   */
  static LocationEventHandler getInstance()
  {
    ServiceLocator.Provider provider =
        (ServiceLocator.Provider) ServiceRegistry.get(LocationEventHandler.class);

    if(provider == null)
    {
      return new LocationEventHandler();
    }
    else
    {
      return (LocationEventHandler) provider.provide();
    }
  }

  public void onReceive(final Context context, final Intent intent, final BroadcastReceiver.PendingResult result)
  {
    ComponentRunner.run(context, new InitializationCallback()
    {

      @Override
      public void onInitialized()
      {
        postToSdkThread(new QueuedRunnable()
        {

          @Override
          public void run()
          {
            try
            {
              handleIntent(context, intent);
            }
            catch(Throwable e)
            {
              // Reported rather than rethrown, so the finally block still releases the broadcast.
              uncaughtException(Thread.currentThread(), e);
            }
            finally
            {
              // A null result means there is nothing to release.
              if(result != null)
              {
                result.finish();
              }
            }
          }

        });
      }

      @Override
      public void onInitializationFailed()
      {
        // The intent is dropped, but the broadcast is still released.
        if(result != null)
        {
          result.finish();
        }
      }

    });
  }

  private void handleIntent(Context context, Intent intent)
  {
    if(!LocationConstants.LOCATION.isEnabled())
    {
      return;
    }

    String action = intent.getAction();

    if(action == null)
    {
      return;
    }

    switch(action)
    {
      case Intent.ACTION_AIRPLANE_MODE_CHANGED:
      {
        // A missing extra counts as airplane mode off.
        boolean enabled = intent.getBooleanExtra("state", false);
        if(enabled)
        {
          // The substitute intent carries no extras; the controller's dispatchAction maps its
          // action to pauseSession.
          handleBackgroundIntent(context, new Intent("com.nornera.android.location.WOWU9PITIJ3GUZ4438X0"));
        }
        else
        {
          handleBackgroundIntent(context, intent);
        }
        break;
      }

      case Intent.ACTION_BOOT_COMPLETED:
      {
        handleBackgroundIntent(context, intent);
        // Runs after forwarding, whether or not forwarding passed its checks.
        requestStartup();
        break;
      }

      case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
      {
        handleBackgroundIntent(context, intent);
        break;
      }

      case "com.nornera.android.R5QZEM0C1IBORY9IJJVG":
      case "com.nornera.android.NMBCO7ZCAZ8N7NFA0B9D":
      case "com.nornera.android.5RN8XU5GXB0Z0JTAMPL6":
      case "com.nornera.android.1GVJUGFYNW7C06YPZEXT":
      {
        handleBackgroundIntent(context, intent);
        break;
      }

      case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
      case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
      case "com.nornera.android.location.MSY0AJP77I4S62CTELCR":
      {
        handleBackgroundIntent(context, intent);
        // Logged even when handleBackgroundIntent returned early without forwarding.
        logEvent(context, action, intent.getExtras());
        break;
      }

      default:
      {
        break;
      }
    }
  }

  @Override public void uncaughtException(@NonNull Thread t, @NonNull Throwable e)
  {
    Environment.getErrorReporter().report(tag, e,
        LocationConstants.LOCATION);
  }

  private void handleBackgroundIntent(Context context, @NonNull Intent intent)
  {
    String action = intent.getAction();

    if(action == null)
    {
      return;
    }

    // The activity recognition action from LocationIntents skips the background wakeup check;
    // every other action needs it enabled.
    if(!action.equals("com.nornera.android.R5QZEM0C1IBORY9IJJVG")
        && !BackgroundConfigStore.getInstance(context).getConfig().isBackgroundWakeupEnabled())
    {
      return;
    }

    if(ComponentAccessor.getVisitsConfig().isEnabled())
    {
      ComponentAccessor.getLocationController().handleAction(action, intent.getExtras());
    }
  }

  private void requestStartup()
  {
    Environment.getStartupManager().start();
  }

  private void logEvent(Context context, String action, Bundle extras)
  {
    StandbyStateProvider preferenceStore = Environment.getStandbyStateProvider();

    long timestamp = System.currentTimeMillis();
    Long originalTimestamp =
        extras == null || !extras.containsKey("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP") ?
            null : extras.getLong("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP");
    // Example: an original timestamp of 1,000,000 and a current time of 1,004,500 give a delay of
    // 4,500 ms; without the extra, both values are null.
    Long delay = originalTimestamp == null ? null : timestamp - originalTimestamp;
    // Null when extras is null or the trigger type extra is absent.
    String type = extras == null ? null : extras.getString("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE");

    LocationEventData eventData = new LocationEventData.Builder()
        .setAction(action)
        .setTimestamp(timestamp)
        .setOriginalTimestamp(originalTimestamp)
        .setDelay(delay)
        .setTriggerType(type)
        .setSnapshot(preferenceStore.getSnapshot())
        .build();

    Environment.getEventStream().publish(eventData);
  }

  private static void postToSdkThread(QueuedRunnable runnable)
  {
    EventQueue.getInstance()
        .subscribeOn(ThreadProvider.getSdkThread())
        .then(runnable)
        .exceptionHandler(LocationConstants.LOCATION)
        .execute();
  }

}
