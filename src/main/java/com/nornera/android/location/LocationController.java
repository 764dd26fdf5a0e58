/*
 * Coordinates the location components built in createTasks through one integer state, moved only
 * by tasks posted to the LOCATION thread and by events from the StartupSequence and the location
 * service. A start request registers the controller's listeners and the service strategy once,
 * then starts the sequence; SequenceStartedEvent makes the session running, and a finish or pause
 * while running publishes a crash or finish event when the sequence is active, or resets at once
 * when it is not. Requests that arrive before the session runs are held in pendingStop,
 * pendingRestart and keepAlive, and are acted on at the next sequence start or reset. Two
 * CountdownTimers on one timer handle limit how long a session runs and when a resume event is
 * sent. The last localization time is kept in preferences to rate-limit localization requests.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.ResultHolder;
import com.nornera.android.common.private_.ListenerRegistry;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.StandbyStateProvider;
import com.nornera.android.common.private_.AppStateProvider;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.CountdownTimer;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.TimerCallback;
import com.nornera.android.core.util.TimerHandle;
import com.nornera.android.location.core.LocationCache;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.internal.AppConfig;
import com.nornera.android.location.internal.ActivityMonitor;
import com.nornera.android.location.internal.ActivityRecognitionModule;
import com.nornera.android.location.internal.FingerprintGenerator;
import com.nornera.android.location.internal.BatteryConfig;
import com.nornera.android.location.internal.CellSignalMonitor;
import com.nornera.android.location.internal.ConnectivityProvider;
import com.nornera.android.location.internal.CountryLimitController;
import com.nornera.android.location.internal.GeofenceManager;
import com.nornera.android.location.internal.GeofencingController;
import com.nornera.android.location.internal.LifecycleProtectedEvent;
import com.nornera.android.location.internal.LocalizationRefreshConfig;
import com.nornera.android.location.internal.LocationServiceStartedEvent;
import com.nornera.android.location.internal.LocationServiceStoppedEvent;
import com.nornera.android.location.internal.LocationJobServiceStarter;
import com.nornera.android.location.internal.LocationScanner;
import com.nornera.android.location.internal.LifecycleComponent;
import com.nornera.android.location.internal.LocationServiceController;
import com.nornera.android.location.internal.LocationServiceStarter;
import com.nornera.android.location.internal.LocationSettings;
import com.nornera.android.location.internal.LocationSource;
import com.nornera.android.location.internal.LocationStateManager;
import com.nornera.android.location.internal.LocationTracker;
import com.nornera.android.location.internal.LocationAlarmScheduler;
import com.nornera.android.location.internal.LocalizationRequestEvent;
import com.nornera.android.location.internal.LocationUpdater;
import com.nornera.android.location.internal.BluetoothScanner;
import com.nornera.android.location.internal.SettingsStore;
import com.nornera.android.location.internal.StandbyBucketTask;
import com.nornera.android.location.internal.SequenceTornDownEvent;
import com.nornera.android.location.internal.SequenceStoppedEvent;
import com.nornera.android.location.internal.SequenceStartedEvent;
import com.nornera.android.location.internal.ServiceCrashEvent;
import com.nornera.android.location.internal.ServiceFinishEvent;
import com.nornera.android.location.internal.ServiceResumeEvent;
import com.nornera.android.location.internal.ServiceStopEvent;
import com.nornera.android.location.internal.ToggleState;
import com.nornera.android.location.internal.VisitDetector;
import com.nornera.android.location.internal.VisitTimeChecker;
import com.nornera.android.location.internal.VisitTracker;
import com.nornera.android.location.internal.VisitsPredictor;
import com.nornera.android.location.internal.WifiScanner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the location pipeline with an integer state. The values are 0 after a reset, 1 once a
 * start is requested, 2 once the state event arrives, 3 while finishing and 4 after a suspend
 * event. Public entry points post their work to the controller's thread under
 * LocationConstants.LOCATION, and the listeners are registered for that thread.
 */
public class LocationController implements LocationEvents
{

  private static final String logTag = LogTags.forClass(LocationController.class);
  /**
   * Floor for requestLocalization; scheduleLocalization takes the larger of this and the
   * configured minimum interval.
   */
  private static final long defaultInterval = TimeUnit.MINUTES.toMillis(60);
  /**
   * Zero, so a forced request is limited only by the configured minimum refresh interval.
   */
  private static final long immediateInterval = TimeUnit.MINUTES.toMillis(0);
  private static final String className = LocationController.class.getSimpleName();
  @VisibleForTesting final ListenerRegistry<LocationServiceStartedEvent> startListener;
  @VisibleForTesting final ListenerRegistry<LocationServiceStoppedEvent> stopListener;
  @VisibleForTesting final ListenerRegistry<SequenceStartedEvent> startedListener;
  @VisibleForTesting final ListenerRegistry<SequenceTornDownEvent> tornDownListener;
  @VisibleForTesting final ListenerRegistry<SequenceStoppedEvent> stoppedListener;
  @VisibleForTesting final ListenerRegistry<ResultHolder> resultListener;
  /**
   * Delay of the retryTimer armed by scheduleTimeout.
   */
  private static final long retryDelay = TimeUnit.SECONDS.toMillis(30);
  /**
   * Taken from the event dispatcher in the constructor; both CountdownTimers are created on this
   * handle.
   */
  private final TimerHandle timerHandle;
  /**
   * Null until the first registerListeners, which creates and starts a new strategy each time the
   * initialized flag is clear.
   */
  @VisibleForTesting LocationServiceController strategy;
  @VisibleForTesting StartupSequence scheduler;
  /**
   * Armed by scheduleRetry with the refresh interval; finishes a running session when it expires.
   */
  @VisibleForTesting CountdownTimer timeoutTimer;
  /**
   * Armed by scheduleTimeout with retryDelay; publishes ServiceResumeEvent when it expires.
   */
  @VisibleForTesting CountdownTimer retryTimer;
  /**
   * Set by the service start and stop events and carried in LifecycleProtectedEvent.
   */
  @VisibleForTesting boolean locationReady;
  /**
   * Guards registerListeners; cleared only by LocationServiceStoppedEvent, never by resetState.
   */
  @VisibleForTesting boolean initialized;
  /**
   * A finish that arrived in state 1; consumed when SequenceStartedEvent moves the state to 2,
   * cleared by resetState.
   */
  @VisibleForTesting boolean pendingStop;
  /**
   * A pause that arrived outside state 2; routed into pauseSession on the next
   * SequenceStartedEvent, cleared by resetState.
   */
  @VisibleForTesting boolean pendingRestart;
  /**
   * A keep-alive request stored by setKeepAlive; resetState acts on it and startScheduler clears
   * it.
   */
  @VisibleForTesting boolean keepAlive;
  @VisibleForTesting int state;
  private final AppConfig settings;
  private final ConnectivityProvider connectivityProvider;
  private final LocationSource locationSource;
  private final EventBus eventDispatcher;
  private final com.nornera.android.location.internal.ConnectivityMonitor connectivityMonitor;
  private final Clock clock;
  private final LocationSettings locationSettings;
  private final VisitService visitService;
  private final ConsentManager consentManager;
  private final SdkErrorReporter errorReporter;
  private final TaskScheduler taskScheduler;
  private final ToggleState visitsConfig;
  private final StandbyStateProvider preferences;
  private final PackageInfoProvider logger;
  private final SettingsStore settingsStore;
  private final LocationCache cache;
  private final AppStateProvider appState;

  /**
   * Stores the collaborators, builds the StartupSequence over every component from createTasks and
   * lets the sequence register its own listeners. The six controller listeners are only created
   * here; registerListeners subscribes them later, so the controller handles none of their events
   * before the first start, startAndRun, handleAction or localization request. A pause alone does
   * not subscribe them.
   */
  @VisibleForTesting
  LocationController(Builder builder)
  {
    // Must come before the StartupSequence construction below. createTasks and the strategy calls
    // read AppContextHolder.getContext().
    AppContextHolder.initialize(builder.context);

    settings = builder.settings;
    connectivityProvider = builder.connectivityProvider;
    locationSource = builder.locationSource;
    eventDispatcher = builder.eventDispatcher;
    clock = builder.clock;
    connectivityMonitor = builder.connectivityMonitor;
    locationSettings = builder.locationSettings;
    visitService = builder.visitService;
    consentManager = builder.consentManager;
    errorReporter = builder.errorReporter;
    taskScheduler = builder.taskScheduler;
    visitsConfig = builder.visitsConfig;
    preferences = builder.preferences;
    logger = builder.logger;
    settingsStore = builder.settingsStore;
    cache = builder.cache;
    appState = builder.appState;

    timerHandle = eventDispatcher.getScheduler(className);

    scheduler = 
        new StartupSequence(AppContextHolder.getContext(), eventDispatcher, createTasks());
    // This registers the sequence's own listeners and is independent of the controller's
    // registerListeners and its initialized flag.
    scheduler.registerListeners();

    //--------------------------------------------------------------------------------------------
    // Startup
    //--------------------------------------------------------------------------------------------

    startListener = new ListenerRegistry<>(LocationConstants.LOCATION, className, new Listener<LocationServiceStartedEvent>()
    {

      @Override
      public void onEvent(LocationServiceStartedEvent event)
      {
        // Set before notifying, so the event published once the sequence start completes carries
        // true.
        locationReady = true;
        notifyLocalizationState();
      }

    });

    stopListener = new ListenerRegistry<>(LocationConstants.LOCATION, className, new Listener<LocationServiceStoppedEvent>()
    {

      @Override
      public void onEvent(LocationServiceStoppedEvent event)
      {
        // Clearing initialized makes the next registerListeners subscribe again and create and
        // start a fresh strategy. finishSession then acts only if the state is 1 or 2.
        initialized = false;
        locationReady = false;
        finishSession();
      }

    });

    startedListener = new ListenerRegistry<>(LocationConstants.LOCATION, className, new Listener<SequenceStartedEvent>()
    {

      @Override
      public void onEvent(SequenceStartedEvent event)
      {
        // Ignored while finishing or suspended (3 or 4); from 0 or 1 the sequence start makes the
        // session running.
        if(isActiveState())
        {
          state = 2;

          // Requests held from state 1 are served now. A pending stop wins over a pending restart.
          // With neither, scheduleRetry arms the refresh-interval timer, which later finishes the
          // session.
          if(pendingStop)
          {
            finishSession();
          }
          else if(pendingRestart)
          {
            // In state 2 this publishes ServiceFinishEvent when the sequence is active, then
            // finishes the session.
            pauseSession();
          }
          else
          {
            scheduleRetry();
          }
        }
      }

    });

    tornDownListener = new ListenerRegistry<>(LocationConstants.LOCATION, className, new Listener<SequenceTornDownEvent>()
    {

      @Override
      public void onEvent(SequenceTornDownEvent event)
      {
        // Returns the state to 0 and restarts the sequence if a keep-alive request is stored.
        resetState();
      }

    });

    stoppedListener = new ListenerRegistry<>(LocationConstants.LOCATION, className, new Listener<SequenceStoppedEvent>()
    {

      @Override
      public void onEvent(SequenceStoppedEvent event)
      {
        // Moves to state 4; the reset follows at once or after the sequence reports it is torn
        // down.
        handleSuspend();
      }

    });

    resultListener = new ListenerRegistry<>(LocationConstants.LOCATION, className, new Listener<ResultHolder>()
    {

      @Override
      public void onEvent(ResultHolder result)
      {
        // The result value is the keep-alive request; what it triggers depends on the state at
        // arrival, see setKeepAlive.
        setKeepAlive(result.getValue());
      }

    });

  }

  @Override
  public void start()
  {
    eventDispatcher.execute(className, LocationConstants.LOCATION, new Runnable()
    {

      @Override
      public void run()
      {
        // The state is checked when the posted task runs, not when start is called, so a start
        // queued behind a finish or suspend is dropped.
        if(isActiveState())
        {
          registerListeners();
          scheduler.startSequence();
        }
      }

    });
  }

  @Override
  public void startAndRun(@NonNull final Runnable callback)
  {
    eventDispatcher.execute(className, LocationConstants.LOCATION, new Runnable()
    {

      @Override
      public void run()
      {
        if(isActiveState())
        {
          registerListeners();
          // In state 3 or 4 the callback is never run, and nothing is reported back to the caller.
          scheduler.startWithCallback(callback);
        }
      }

    });
  }

  @Override
  public void pause()
  {
    eventDispatcher.execute(className, LocationConstants.LOCATION, new Runnable()
    {

      @Override
      public void run()
      {
        // Neither the state check nor listener registration happens here; pauseSession decides by
        // state alone.
        pauseSession();
      }

    });
  }

  @Override
  public void handleAction(@NonNull final String action, final Bundle bundle)
  {
    eventDispatcher.execute(className, LocationConstants.LOCATION, new Runnable()
    {

      @Override
      public void run()
      {
        if(isActiveState())
        {
          registerListeners();
          // The action is dispatched only after the sequence start. dispatchAction posts once more
          // and checks the state again, because it may have changed while the sequence started.
          scheduler.startWithCallback(new Runnable()
          {

            @Override
            public void run()
            {
              dispatchAction(action, bundle);
            }

          });
        }
      }

    });
  }

  @Override
  public void requestLocalization(String action)
  {
    // Example: with a configured minimum of 15 minutes, Math.max(60, 15) gives a 60-minute window,
    // so a request 40 minutes after the last one is dropped.
    scheduleLocalization(action, defaultInterval);
  }

  @Override
  public void forceLocalization(String action)
  {
    // Example: with a configured minimum of 5 minutes, Math.max(0, 5) gives 5, so a forced request
    // 3 minutes after the last one is still dropped.
    scheduleLocalization(action, immediateInterval);
  }

  public void scheduleLocalization(final String action, final long interval)
  {
    eventDispatcher.execute(className, LocationConstants.LOCATION, new Runnable()
    {

      @Override
      public void run()
      {
        if(isActiveState())
        {
          // 0 when no time has been stored yet.
          long last = getLastLocalizationTime(AppContextHolder.getContext());

          if(TimeUtils.hasElapsed(last, SystemClock.elapsedRealtime(), Math.max(interval, getMinInterval()))
              || TimeUtils.isOutOfOrder(last, SystemClock.elapsedRealtime()))
          {
            // The time is stored before the event is emitted, so another request inside the window
            // is dropped even while this one still waits for the sequence start.
            long time = SystemClock.elapsedRealtime();
            setLastLocalizationTime(AppContextHolder.getContext(), time);
            emitEvent(action);
          }
        }
      }

    });
  }

  /**
   * Runs as the startWithCallback callback of handleAction, re-posted to the LOCATION thread.
   */
  @SuppressLint("NewApi")
  private void dispatchAction(@NonNull final String action, final Bundle bundle)
  {
    eventDispatcher.execute(className, LocationConstants.LOCATION, new Runnable()
    {

      @Override
      public void run()
      {
        if(isActiveState())
        {
          switch(action)
          {
            case "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B":
            {
              // From state 0 or 1 this moves to 1 and arms the 30-second timer; a running session
              // is left as it is.
              requestStart();
              break;
            }

            case "com.nornera.android.0C8IAB1C6YVYJBPGX6HF":
            {
              finishSession();
              break;
            }

            case "com.nornera.android.location.WOWU9PITIJ3GUZ4438X0":
            {
              // LocationEventHandler substitutes this action when airplane mode is switched on, so
              // that case pauses the session.
              pauseSession();
              break;
            }

            case "com.nornera.android.location.MSY0AJP77I4S62CTELCR":
            {
              // No state change; the sequence start done by handleAction is the only effect of
              // this action.
              break;
            }

            default:
            {
              // Other actions, such as boot completed or airplane mode switched off, are
              // republished with their original bundle once the sequence has started.
              eventDispatcher.publish(new BroadcastEvent(action, bundle));
              break;
            }
          }
        }
      }

    });
  }

  private void requestStart()
  {
    // Each call re-arms the 30-second timer, so repeated start actions push the resume event back.
    if(state != 2)
    {
      state = 1;
      scheduleTimeout();
    }
  }

  private void emitEvent(final String action)
  {
    // Runs on the LOCATION thread inside scheduleLocalization; the request event is published only
    // after the sequence start completes.
    registerListeners();
    scheduler.startWithCallback(new Runnable()
    {

      @Override
      public void run()
      {
        eventDispatcher.publish(new LocalizationRequestEvent(action));
      }

    });
  }

  private void finishSession()
  {
    // Only states 2 and 1 react. State 2 finishes now; state 1 is remembered in pendingStop and
    // finished when SequenceStartedEvent moves it to 2. In 0, 3 or 4 the call does nothing.
    if(state == 2)
    {
      // Both timers are cancelled so that neither fires while the session is being finished.
      if(retryTimer != null)
      {
        retryTimer.cancel();
      }

      if(timeoutTimer != null)
      {
        timeoutTimer.cancel();
      }

      // State 3 makes isActiveState false, so starts, actions and localization requests are
      // dropped until resetState runs.
      state = 3;

      // With the sequence active, the reset waits for SequenceTornDownEvent, whose listener calls
      // resetState; otherwise resetState runs at once.
      if(scheduler.isActive())
      {
        eventDispatcher.publish(new ServiceCrashEvent());
      }
      else
      {
        resetState();
      }
    }
    else if(state == 1)
    {
      pendingStop = true;
    }
  }

  private void registerListeners()
  {
    // The flag makes repeated calls cheap: subscriptions and the strategy are set up once, until
    // LocationServiceStoppedEvent clears it.
    if(!initialized)
    {
      eventDispatcher.subscribe(LocationServiceStartedEvent.class, startListener);
      eventDispatcher.subscribe(LocationServiceStoppedEvent.class, stopListener);
      eventDispatcher.subscribe(SequenceStartedEvent.class, startedListener);
      eventDispatcher.subscribe(SequenceTornDownEvent.class, tornDownListener);
      eventDispatcher.subscribe(SequenceStoppedEvent.class, stoppedListener);
      eventDispatcher.subscribe(ResultHolder.class, resultListener);
      // The strategy is chosen at each registration, so the API level and battery-saving setting
      // are read again after every service stop.
      strategy = createStrategy();
      strategy.start(AppContextHolder.getContext());
      initialized = true;
    }
  }

  private void resetState()
  {
    // Unregisters only a strategy that was registered, also one whose registration a stop marker
    // has already ended. initialized is not cleared here, so the listeners stay subscribed.
    if(strategy != null)
    {
      strategy.stop(AppContextHolder.getContext());
    }

    // The pending flags are cleared so that requests made for the ended session do not carry into
    // the next start.
    state = 0;
    pendingStop = false;
    pendingRestart = false;

    // A keep-alive request stored while starting, finishing or suspended restarts the sequence
    // here. startScheduler clears the flag, so each request restarts it once.
    if(keepAlive)
    {
      startScheduler();
    }
  }

  private void handleSuspend()
  {
    // Set before the publish so that isActiveState is already false when listeners of
    // ServiceStopEvent run.
    state = 4;

    // Same pattern as finishSession: wait for the teardown event while the sequence is active,
    // otherwise reset now.
    if(scheduler.isActive())
    {
      eventDispatcher.publish(new ServiceStopEvent());
    }
    else
    {
      resetState();
    }
  }

  private void pauseSession()
  {
    // In every other state only pendingRestart is set. From 0 or 1 it turns into a pause on the
    // next SequenceStartedEvent; in 3 or 4 resetState clears it.
    if(state == 2)
    {
      if(scheduler.isActive())
      {
        eventDispatcher.publish(new ServiceFinishEvent());
      }
      finishSession();
    }
    else if(state == 1)
    {
      pendingRestart = true;
    }
    else
    {
      pendingRestart = true;
    }
  }

  private void setKeepAlive(boolean active)
  {
    // Example in state 2 with a true value: keepAlive becomes true and finishSession sets state 3.
    // Once the reset runs, the state is 0 and keepAlive is true, so startScheduler clears the flag
    // and starts the sequence. The next SequenceStartedEvent makes the session running again.
    switch(state)
    {
      case 0:
      {
        // Nothing is running, so a true value starts the sequence at once without being stored,
        // and a false value is ignored.
        if(active)
        {
          startScheduler();
        }

        break;
      }

      case 1:
      {
        // The session finishes as soon as it starts, and the stored value decides at reset whether
        // it starts again.
        pendingStop = true;
        keepAlive = active;
        break;
      }

      case 2:
      {
        keepAlive = active;
        finishSession();
        break;
      }

      case 3:
      case 4:
      {
        // Finishing or suspended: only stored, for resetState to act on.
        keepAlive = active;
        break;
      }
    }
  }

  private void startScheduler()
  {
    // Cleared first, so this restart consumes the request.
    keepAlive = false;
    registerListeners();
    scheduler.startSequence();
  }

  //- TIMER CALLBACKS --------------------------------------------------------------------------------------------------

  private void scheduleRetry()
  {
    // Read at each arming, so a changed refresh interval takes effect from the next arming.
    long interval = getInterval();

    if(timeoutTimer != null)
    {
      timeoutTimer.cancel();
    }

    timeoutTimer = new CountdownTimer(timerHandle, new TimerCallback()
    {

      public void onTimeout()
      {
        // A running session is finished when the refresh interval runs out. In 0 or 1 the timer
        // re-arms itself, and in 3 or 4 it stops.
        if(state == 2)
        {
          finishSession();
        }
        else if(state == 0 || state == 1)
        {
          scheduleRetry();
        }
      }

    });

    timeoutTimer.start(interval);
  }

  private void scheduleTimeout()
  {
    TimerCallback callback = new TimerCallback()
    {

      public void onTimeout()
      {
        // Fires in any state but 3 or 4, including a session that reached state 2 within the 30
        // seconds, because only finishSession cancels this timer.
        if(isActiveState())
        {
          eventDispatcher.publish(new ServiceResumeEvent());
          if(retryTimer != null)
          {
            retryTimer.cancel();
          }
        }
      }

    };

    // Replaces any earlier countdown, so at most one 30-second timer is pending.
    if(retryTimer != null)
    {
      retryTimer.cancel();
    }

    retryTimer = new CountdownTimer(timerHandle, callback);
    retryTimer.start(retryDelay);
  }

  private void notifyLocalizationState()
  {
    // locationReady is read inside the callback, so the published value is the one current when
    // the sequence start completes.
    if(isActiveState())
    {
      scheduler.startWithCallback(new Runnable()
      {

        @Override
        public void run()
        {
          eventDispatcher.publish(new LifecycleProtectedEvent(locationReady));
        }

      });
    }
  }

  //- PRIVATE HELPERS --------------------------------------------------------------------------------------------------

  private long getMinInterval()
  {
    LocalizationRefreshConfig config = settings.getLocalizationRefreshConfig();
    // Falls back to the default constant when no refresh config is set.
    return config != null ? config.getMinLocalizationRefreshInterval()
        : LocalizationRefreshConfig.DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL;
  }

  private long getInterval()
  {
    BatteryConfig config = settings.getServiceConfig();
    return config != null ? config.getRefreshInterval() : BatteryConfig.DEFAULT_REFRESH_INTERVAL;
  }

  private boolean isBatterySaving()
  {
    BatteryConfig config = settings.getServiceConfig();
    // With no service config, battery saving counts as on, so Android 8.0 or later gets the
    // job-service starter.
    return config != null ? config.isBatterySavingEnabled() : true;
  }

  @VisibleForTesting LocationServiceController createStrategy()
  {
    // LocationJobServiceStarter is used only on Android 8.0 (API 26) or later when battery saving is
    // on. Otherwise LocationServiceStarter is used.
    if(Validator.isAboveOrEqualsAndroid26() && isBatterySaving())
    {
      return new LocationJobServiceStarter();
    }
    return new LocationServiceStarter();
  }

  private boolean isActiveState()
  {
    return state != 3 && state != 4;
  }

  /**
   * Called once from the constructor. It builds 19 components on the same context and event
   * dispatcher, and they share the injected collaborators.
   */
  private List<LifecycleComponent> createTasks()
  {
    Context context = AppContextHolder.getContext();

    BluetoothScanner connection = 
        new BluetoothScanner.Builder(context, eventDispatcher)
            .setClock(clock)
            .setCarrierProvider(connectivityProvider)
            .setSettingsChecker(locationSource)
            .setConnectionTracker(connectivityMonitor)
            .setLocationSettings(locationSettings)
            .build();

    WifiScanner wifiModule = new WifiScanner.Builder(context, eventDispatcher)
        .setSettingsStore(settings)
        .setClock(clock)
        .setConnectivityProvider(connectivityProvider)
        .build();

    LocationUpdater gpsModule = new LocationUpdater.Builder(context, eventDispatcher)
        .setLocationSource(locationSource)
        .setSettingsStore(settings)
        .setLocationSettings(locationSettings)
        .setClock(clock).build();

    ActivityRecognitionModule locationCollectionModule = 
        new ActivityRecognitionModule.Builder(context, eventDispatcher)
            .setClock(clock)
            .build();

    LocationScanner networkModule = 
        new LocationScanner.Builder(context, eventDispatcher)
            .setConfigProvider(settings)
            .setClock(clock)
            .build();

    GeofenceManager geofenceModule = new GeofenceManager(context, eventDispatcher);

    GeofencingController geofencingModule = 
        new GeofencingController.Builder(context, eventDispatcher)
            .setLocationFilter(locationSettings)
            .build();

    CellSignalMonitor signalModule = new CellSignalMonitor.Builder(context, eventDispatcher)
        .setConfigProvider(settings)
        .setClock(clock)
        .build();

    CountryLimitController countryFilterModule = 
        new CountryLimitController.Builder(context, eventDispatcher)
            .setCountryConfig(consentManager)
            .setGeocoder(visitService)
            .build();

    LocationStateManager beaconsModule = 
        new LocationStateManager.Builder(context, eventDispatcher)
            .setWifiProvider(locationSource)
            .setConnectivityProvider(connectivityProvider)
            .setPermissionProvider(locationSettings)
            .setSettingsProvider(consentManager)
            .setProfileProvider(visitsConfig)
            .setSystemInfoProvider(logger)
            .setPowerModeProvider(cache)
            .build();

    FingerprintGenerator activityModule = 
        new FingerprintGenerator.Builder(context, eventDispatcher)
            .setConfig(settings)
            .setAvailability(consentManager)
            .setClock(clock)
            .build();

    VisitDetector detectionModule = 
        new VisitDetector.Builder(context, eventDispatcher)
            .setSettingsProvider(settings)
            .setDeviceState(consentManager)
            .setClock(clock)
            .setStorage(settingsStore)
            .setPowerState(locationSettings)
            .setLocationProvider(cache)
            .setAppState(appState)
            .build();

    VisitTracker movementModule = 
        new VisitTracker.Builder(context, eventDispatcher)
            .withPrivacy(consentManager)
            .withSettings(settings)
            .withLogger(errorReporter)
            .withVisitService(visitService)
            .withClock(clock)
            .withStore(settingsStore)
            .withDeviceInfo(cache)
            .withJobScheduler(taskScheduler)
            .withAppState(appState)
            .build();

    LocationTracker trackingModule = 
        new LocationTracker.Builder(context, eventDispatcher)
            .setConnectivityChecker(consentManager)
            .setSettingsStore(settings)
            .setStateStore(settingsStore)
            .build();

    ActivityMonitor visitsRecoveryModule = 
        new ActivityMonitor.Builder(context, eventDispatcher)
            .setSettingsStore(settings)
            .setClock(clock)
            .setConnectivityChecker(consentManager)
            .setStateStore(settingsStore)
            .setBackgroundSettings(locationSettings)
            .build();

    VisitsPredictor visitsPredictionModule = 
        new VisitsPredictor.Builder(context, eventDispatcher)
            .setSettingsStore(settings)
            .setClock(clock)
            .setConnectivityChecker(consentManager)
            .setStateStore(settingsStore)
            .setBackgroundSettings(locationSettings)
            .build();

    LocationAlarmScheduler locationRecoveryModule =
        new LocationAlarmScheduler.Builder(context, eventDispatcher)
            .setJobScheduler(taskScheduler)
            .setSettings(settings)
            .setPermissionChecker(consentManager)
            .setTimer(clock)
            .setAlarmStore(settingsStore)
            .setStateManager(locationSettings)
            .build();

    VisitTimeChecker visitTimeFilterModule =
        new VisitTimeChecker.Builder(context, eventDispatcher)
            .setSettingsStore(settings)
            .setConnectivityChecker(consentManager)
            .setClock(clock)
            .build();

    StandbyBucketTask fetchPlacesModule =
        new StandbyBucketTask.Builder(context, eventDispatcher)
            .preferenceStore(preferences)
            .provider(clock)
            .build();

    // The list order, not the build order, is what StartupSequence receives. beaconsModule and
    // countryFilterModule come after locationRecoveryModule here.
    return Arrays.asList(
        connection,
        wifiModule,
        gpsModule,
        locationCollectionModule,
        networkModule,
        geofenceModule,
        geofencingModule,
        signalModule,
        activityModule,
        detectionModule,
        movementModule,
        trackingModule,
        visitsRecoveryModule,
        visitsPredictionModule,
        locationRecoveryModule,
        beaconsModule,
        countryFilterModule,
        visitTimeFilterModule,
        fetchPlacesModule
    );
  }

  private long getLastLocalizationTime(Context context)
  {
    return getPreferences(context).get("localization_timestamp", 0L);
  }

  @VisibleForTesting void setLastLocalizationTime(Context context, long time)
  {
    // The same storage name and key are used by getLastLocalizationTime, so the two stay in step.
    getPreferences(context).put("localization_timestamp", time).apply();
  }

  private PreferencesHelper.Storage getPreferences(Context context)
  {
    return PreferencesHelper.getInstance(context).getStorage("com.nornera.android.location.receiver.LocationBroadcastReceiver");
  }

  //- BUILDER ----------------------------------------------------------------------------------------------------------

  public static class Builder
  {

    private Context context;
    private ConnectivityProvider connectivityProvider;
    private LocationSource locationSource;
    private EventBus eventDispatcher;
    private Clock clock;
    private com.nornera.android.location.internal.ConnectivityMonitor connectivityMonitor;
    private LocationSettings locationSettings;
    private VisitService visitService;
    private ConsentManager consentManager;
    private SdkErrorReporter errorReporter;
    private TaskScheduler taskScheduler;
    private ToggleState visitsConfig;
    private AppConfig settings;
    private StandbyStateProvider preferences;
    private PackageInfoProvider logger;
    private SettingsStore settingsStore;
    private LocationCache cache;
    private AppStateProvider appState;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setConnectivityProvider(ConnectivityProvider connectivityProvider)
    {
      this.connectivityProvider = connectivityProvider;
      return this;
    }

    public Builder setLocationSource(LocationSource locationSource)
    {
      this.locationSource = locationSource;
      return this;
    }

    public Builder setEventDispatcher(EventBus eventBus)
    {
      this.eventDispatcher = eventBus;
      return this;
    }

    public Builder setClock(Clock clock)
    {
      this.clock = clock;
      return this;
    }

    public Builder setConnectivityMonitor(com.nornera.android.location.internal.ConnectivityMonitor connectivityMonitor)
    {
      this.connectivityMonitor = connectivityMonitor;
      return this;
    }

    public Builder setLocationSettings(LocationSettings locationSettings)
    {
      this.locationSettings = locationSettings;
      return this;
    }

    public Builder setVisitService(VisitService visitService)
    {
      this.visitService = visitService;
      return this;
    }

    public Builder setConsentManager(ConsentManager consentManager)
    {
      this.consentManager = consentManager;
      return this;
    }

    public Builder setErrorReporter(SdkErrorReporter errorReporter)
    {
      this.errorReporter = errorReporter;
      return this;
    }

    public Builder setTaskScheduler(TaskScheduler taskScheduler)
    {
      this.taskScheduler = taskScheduler;
      return this;
    }

    public Builder setVisitsConfig(ToggleState visitsConfig)
    {
      this.visitsConfig = visitsConfig;
      return this;
    }

    public Builder setSettings(AppConfig settingsProvider)
    {
      this.settings = settingsProvider;
      return this;
    }

    public Builder setPreferences(StandbyStateProvider preferencesProvider)
    {
      this.preferences = preferencesProvider;
      return this;
    }

    public Builder setLogger(PackageInfoProvider systemInfoProvider)
    {
      this.logger = systemInfoProvider;
      return this;
    }

    public Builder setSettingsStore(SettingsStore settingsStore)
    {
      this.settingsStore = settingsStore;
      return this;
    }

    public Builder setCache(LocationCache cache)
    {
      this.cache = cache;
      return this;
    }

    public Builder setAppState(AppStateProvider appState)
    {
      this.appState = appState;
      return this;
    }

    /**
     * The constructor calls eventDispatcher.getScheduler and builds every module, so
     * eventDispatcher and context must be set. Other unset fields are passed on as null.
     */
    public LocationController build()
    {
      return new LocationController(this);
    }

  }

}
