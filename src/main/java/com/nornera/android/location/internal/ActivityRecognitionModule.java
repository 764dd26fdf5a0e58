/*
 * Event-bus component that turns bus requests into Play services activity recognition calls, and
 * turns the broadcasts that come back into events. A one-shot activity request adds its listener
 * to a set and starts updates; the first parsed activity is published once to all of them, after
 * which the set is cleared and updates stop. A transition request edits a persisted set and
 * resends all of it each time. start wires the manager before subscribing the three bus listeners,
 * and onStop undoes both.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.Clock;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves activity recognition through Play services.
 * <br>
 * <br> An {@link ActivityRecognitionRequest} asks for the current activity: updates are requested
 * until one arrives, and it is published as an {@link ActivityDetectedEvent}, to the bus and to
 * every waiting listener.
 * <br> An {@link ActivityRequest} registers (mode 1) or removes (mode 2) a set of activity
 * transitions. Play services holds one transition request per intent, so the whole set to be
 * registered is kept in {@link ActivityTransitionsStorage} and sent again after each change. The
 * transitions that occur are published as {@link ActivityTransitionEvent}.
 */
public class ActivityRecognitionModule extends LifecycleComponent implements ActivityRecognitionManager.Listener
{
  /**
   * As often as Play services gives them: updates are removed once an activity has arrived.
   */
  private static final long UPDATES_INTERVAL = 0;

  /**
   * Set only through the builder and read on every detected activity, so setClock must be called
   * before build.
   */
  private final Clock clock;
  private final ActivityRecognitionManager manager;
  private final ActivityRecognitionMapper mapper;
  private final ActivityTransitionsStorage transitionsStorage;
  /**
   * Listeners waiting for the next activity; a listener added twice is kept once, and the set is
   * emptied after every result or failure.
   */
  private final Set<ServiceLocationListener<ActivityDetectedEvent>> activityListeners = new HashSet<>();

  /**
   * The bus listeners are built once, so the same instances go to subscribe and to unsubscribe.
   */
  private final ServiceLocationListener<ActivityRecognitionRequest> activityRequestListener;
  private final ServiceLocationListener<ActivityRequest> transitionRequestListener;
  private final ServiceLocationListener<BroadcastEvent> broadcastListener;

  public static class Builder
  {
    private final Context context;
    private final EventBus eventBus;
    private Clock clock;

    public Builder(Context context, EventBus eventBus)
    {
      this.context = context;
      this.eventBus = eventBus;
    }

    public Builder setClock(Clock clock)
    {
      this.clock = clock;
      return this;
    }

    public ActivityRecognitionModule build()
    {
      return new ActivityRecognitionModule(this);
    }
  }

  private ActivityRecognitionModule(Builder builder)
  {
    super(builder.eventBus);
    // Stores the application context before the manager and storage are built; onBroadcast later
    // reads it back from the holder.
    AppContextHolder.initialize(builder.context);
    clock = builder.clock;
    manager = new ActivityRecognitionManager(builder.context);
    mapper = new ActivityRecognitionMapper();
    transitionsStorage = new ActivityTransitionsStorage(builder.context);

    activityRequestListener =
        new ServiceLocationListener<>(new ServiceEventListenerAdapter<ActivityRecognitionRequest>(this)
        {
          @Override
          public void onEvent(ActivityRecognitionRequest request)
          {
            // The listener is recorded before updates are requested, so a result that arrives
            // quickly still finds it.
            activityListeners.add(request.getListenerAttributes());
            manager.requestUpdates(UPDATES_INTERVAL);
          }
        });

    transitionRequestListener =
        new ServiceLocationListener<>(new ServiceEventListenerAdapter<ActivityRequest>(this)
        {
          @Override
          public void onEvent(ActivityRequest request)
          {
            updateTransitions(request.getMode(), request.getActivities());
          }
        });

    broadcastListener =
        new ServiceLocationListener<>(new ServiceEventListenerAdapter<BroadcastEvent>(this)
        {
          @Override
          public void onEvent(BroadcastEvent event)
          {
            // Broadcasts from every source arrive here, and onBroadcast acts only on its two
            // actions.
            onBroadcast(event.getAction(), event.getExtras());
          }
        });
  }

  @Override
  public void start()
  {
    super.start();
    // The manager's results come back on this module's thread.
    manager.setListener(this);
    // The manager gets its listener and scheduler before any bus subscription, so a request
    // delivered right after subscribing can already use it.
    manager.initialize(eventBus.getScheduler(getName()));
    eventBus.subscribe(ActivityRecognitionRequest.class, activityRequestListener);
    eventBus.subscribe(ActivityRequest.class, transitionRequestListener);
    eventBus.subscribe(BroadcastEvent.class, broadcastListener);
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void onStop()
  {
    // Unsubscribes the same instances that start subscribed, then stops the manager's updates
    // before stopping the component.
    eventBus.unsubscribe(ActivityRecognitionRequest.class, activityRequestListener);
    eventBus.unsubscribe(ActivityRequest.class, transitionRequestListener);
    eventBus.unsubscribe(BroadcastEvent.class, broadcastListener);
    manager.stop();
    stop();
  }

  @Override
  public void onFinish()
  {
  }

  /**
   * Mode 1 adds the activities to the registered set and mode 2 takes them out; the set left is
   * requested, or the transition updates are removed when it is empty.
   */
  private void updateTransitions(int mode, Set<IntPair> activities)
  {
    // Works from the stored set rather than from Play services, so the stored copy is the only
    // record of what should be registered.
    Set<IntPair> transitions = transitionsStorage.loadTransitions();
    switch (mode)
    {
      case 1:
        // Set semantics make repeats harmless: adding a pair already stored changes nothing, and
        // removing one never added is ignored.
        transitions.addAll(activities);
        break;
      case 2:
        transitions.removeAll(activities);
        break;
      default:
        // Any other mode returns before saving or calling Play services.
        return;
    }
    // Saved before calling the manager, whatever the result of that call.
    transitionsStorage.saveTransitions(transitions);

    // Example: stored {A, B} with mode 2 and {A, B} leaves an empty set, so updates are removed
    // instead of sending an empty request.
    if (transitions.isEmpty())
    {
      manager.removeTransitionUpdates();
    }
    else
    {
      manager.requestTransitionUpdates(transitions, mapper);
    }
  }

  private void onBroadcast(String action, Bundle extras)
  {
    // Taken from the holder filled in the constructor and handed to the mapper for parsing.
    Context context = AppContextHolder.getContext();
    // Actions other than these two fall through and are ignored.
    switch (action)
    {
      case "com.nornera.android.R5QZEM0C1IBORY9IJJVG":
      {
        DetectedActivity activity = mapper.parseActivity(context, action, extras);
        // A null parse leaves listeners waiting and updates running until a usable activity
        // arrives.
        if (activity != null)
        {
          // Timestamped with the module clock's current time; one event goes to every waiting
          // listener.
          publishResultTo(new ActivityDetectedEvent(activity, clock.currentTimeMillis()), activityListeners);
          // Clearing right after publishing means each listener hears at most one result per
          // request.
          activityListeners.clear();
          // With no one left waiting, updates stop; the next request starts them again.
          manager.removeUpdates();
        }
        break;
      }
      case "com.nornera.android.NMBCO7ZCAZ8N7NFA0B9D":
      {
        // Transitions go to the bus as a whole rather than to particular listeners, and a null
        // parse publishes nothing.
        ActivityTransitionEvent transition = mapper.parseTransitions(context, clock, action, extras);
        if (transition != null)
        {
          publishEvent(transition);
        }
        break;
      }
    }
  }

  @Override
  public void onUpdatesStarted()
  {
  }

  @Override
  public void onUpdatesFailed()
  {
    // Every waiting listener gets the same unavailable error, and the set is emptied so a later
    // request starts fresh.
    publishErrorTo(ServiceError.unavailableError(11), activityListeners);
    activityListeners.clear();
  }

  @Override
  public void onTransitionsStarted()
  {
  }

  /**
   * The set stays stored, so the next request sends it again.
   */
  @Override
  public void onTransitionsFailed(Set<IntPair> transitions)
  {
    // No listener is told; the failure shows only in the developer log.
    DevLogger.w("Activity transitions " + transitions + " could not be registered");
  }
}
