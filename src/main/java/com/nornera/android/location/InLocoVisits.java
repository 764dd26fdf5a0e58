/*
 * Provides public entry points for switching data collection on or off, registering check-ins,
 * tracking named events and registering authentication tokens. Every call first goes through
 * ComponentRunner.run, and only in its onInitialized callback does work get queued on the main
 * thread through EventQueue. The queued step hands a CheckInEventFactory or
 * LocalizationEventFactory to the event registrar, passes the tokens to the authenticator, or
 * updates the visits config. If initialization fails, a developer warning is logged and nothing is
 * queued. Except for setEnabled, each method catches Throwable, so errors are logged instead of
 * reaching the host app.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.common.core.ComponentRunner;
import com.nornera.android.common.core.InitializationCallback;
import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.QueuedRunnable;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.authentication.AuthenticationRegisterListener;
import com.nornera.android.location.internal.CheckInEventFactory;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.LocalizationEventFactory;

import java.util.Map;

@ApiAccess
public class InLocoVisits
{
  /**
   * Enable/Disable data collection. The configuration is stored and also applied at runtime.
   *
   * @param context app context
   * @param enable  true to enable data collection, false otherwise
   */
  public static void setEnabled(Context context, final boolean enable)
  {
    // The application context is taken up front so the callback, which may run later, keeps that
    // context rather than the one the caller passed in.
    final Context appContext = context.getApplicationContext();
    ComponentRunner.run(context, new InitializationCallback()
    {
      @Override
      public void onInitialized()
      {
        // Persists the flag first, then applies it to the in-memory visits config through a queued
        // main-thread task, so both the stored and the runtime setting follow this call.
        BackgroundConfigStore.getInstance(appContext).setEnabled(enable);
        setLocallyEnabledAtRuntime(enable);
      }

      @Override
      public void onInitializationFailed()
      {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Register a check-in event.
   *
   * @param context      current application context
   * @param checkIn a {@link CheckIn} object with data about the place the user checked into.
   */
  public static void registerCheckIn(Context context, final CheckIn checkIn)
  {
    try
    {
      // A null checkIn is checked here, before initialization starts; whatever the check or the
      // runner throws lands in the catch below and is only logged.
      Validator.notNull(checkIn, "checkIn");
      ComponentRunner.run(context, new InitializationCallback()
      {
        @Override
        public void onInitialized()
        {
          EventQueue.getInstance()
              .subscribeOn(ThreadProvider.getMainThread())
              .then(new QueuedRunnable()
              {
                @Override
                public void run()
                {
                  ComponentAccessor.getEventRegistrar().submit(new CheckInEventFactory(checkIn));
                }
              })
              .execute();
        }

        @Override
        public void onInitializationFailed()
        {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    }
    catch (final Throwable e)
    {
      DevLogger.w("Could not register check-in", e);
    }
  }

  /**
   * Tracks an user localized event
   *
   * @param context     current application context
   * @param eventName name to track
   */
  public static void trackLocalizedEvent(final Context context, final String eventName)
  {
    // Delegates with null properties, so the event is submitted without a property map and the
    // success log prints "null" for it.
    trackLocalizedEvent(context, eventName, null);
  }

  /**
   * Tracks an user localized event
   *
   * @param context     current application context
   * @param eventName name to track
   * @param properties  properties map to be logged along with the event
   */
  public static void trackLocalizedEvent(final Context context, final String eventName, final Map<String, String> properties)
  {
    try
    {
      // Only eventName is checked; properties may be null, and context is passed on as given.
      Validator.notNull(eventName, "eventName");
      ComponentRunner.run(context, new InitializationCallback()
      {
        @Override
        public void onInitialized()
        {
          // The onSuccess step writes the event name and properties to the developer log once the
          // queue reports that the submit step succeeded.
          EventQueue.getInstance()
              .subscribeOn(ThreadProvider.getMainThread())
              .then(new QueuedRunnable()
              {
                @Override
                public void run()
                {
                  ComponentAccessor.getEventRegistrar().submit(new LocalizationEventFactory(eventName, properties));
                }
              })
              .onSuccess(new QueuedRunnable()
              {
                @Override
                public void run()
                {
                  DevLogger.i("Event logged successfully: " + eventName + " " + properties);
                }
              }).execute();
        }

        @Override
        public void onInitializationFailed()
        {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    }
    catch (final Throwable e)
    {
      // eventName is concatenated as given, so a null name prints as "null".
      DevLogger.w("Could not track event " + eventName, e);
    }
  }

  /**
   * Changes only the runtime visits config, not the stored flag; setEnabled calls it after writing
   * the store.
   */
  private static void setLocallyEnabledAtRuntime(final boolean enable)
  {
    EventQueue.getInstance()
        .subscribeOn(ThreadProvider.getMainThread())
        .then(new QueuedRunnable()
        {
          @Override
          public void run()
          {
            ComponentAccessor.getVisitsConfig().setLocallyEnabled(enable);
          }
        })
        .execute();
  }
  /**
   *
   * @param context current application context
   * @param reCaptchaSafetyNetToken the token generated by reCaptcha
   * @param attestationSafetyNetToken the token generated by SafetyNet Attestation API
   * @param appListener the listener that will receive the authentication events
   */
  public static void registerAuthenticationEvent(final Context context,
                                                 final String reCaptchaSafetyNetToken,
                                                 final String attestationSafetyNetToken,
                                                 final AuthenticationRegisterListener appListener)
  {
    try
    {
      // Both tokens are checked before initialization; appListener is not checked and is forwarded
      // as given to the authenticator.
      Validator.notNull(reCaptchaSafetyNetToken, "reCaptchaToken");
      Validator.notNull(attestationSafetyNetToken, "attestationToken");

      ComponentRunner.run(context, new InitializationCallback()
      {
        @Override
        public void onInitialized()
        {
          EventQueue.getInstance()
              .subscribeOn(ThreadProvider.getMainThread())
              .then(new QueuedRunnable()
              {
                @Override
                public void run()
                {
                  ComponentAccessor.getAuthenticator()
                      .register(reCaptchaSafetyNetToken,
                                    attestationSafetyNetToken,
                                    appListener);
                }
              })
              .execute();
        }

        @Override
        public void onInitializationFailed()
        {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    }
    catch (final Throwable e)
    {
      DevLogger.w("could not register authentication event", e);
    }
  }
}
