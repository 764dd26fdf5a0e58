/*
 * Base class for the session's tasks, driving each one through a lifecycle held in the single
 * volatile state field. Bus listeners built in the constructor move state forward and call the
 * subclass hooks. runWhenActive and createTimer read state on the task's thread to drop work once
 * stop has run. The required order is start() to subscribe, then the bus events, and finally
 * stop(), which a subclass reaches from its own onStop.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.UncaughtExceptionEvent;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.CountdownTimer;
import com.nornera.android.core.util.TimerCallback;

import java.util.Collection;

/**
 * A task of the location session. It runs on the bus thread named by {@link #getName()} and follows
 * the session through the bus: ServiceStartEvent calls onStart and is answered with
 * ServiceStartedEvent, ServiceResumeEvent calls onResume, ServiceFinishEvent calls onFinish,
 * ServiceCrashEvent is answered with ServiceRecoveredEvent, and ServiceStopEvent calls onStop,
 * which ends in stop() and ServiceStoppedEvent. A throw on the task's thread is published as an
 * UncaughtExceptionEvent.
 */
public abstract class LifecycleComponent implements Thread.UncaughtExceptionHandler
{

    /**
     * Every subscription, thread dispatch, timer scheduler and publish in this class goes through
     * this one bus.
     */
    protected final EventBus eventBus;
    /**
     * 0 before start, 1 once started, 2 after onStart, 3 after onStop and 4 after stop.
     */
    protected volatile int state;

    /**
     * Kept as fields so that stop can pass the same instances back to unsubscribe.
     */
    protected ServiceLocationListener<ServiceStartEvent> startListener;
    protected ServiceLocationListener<ServiceStopEvent> stopListener;
    protected ServiceLocationListener<ServiceCrashEvent> crashListener;
    private ServiceLocationListener<ServiceResumeEvent> resumeListener;
    private ServiceLocationListener<ServiceFinishEvent> finishListener;

    protected LifecycleComponent(EventBus eventBus)
    {
        this.eventBus = eventBus;

        startListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceStartEvent>(this)
        {
            @Override
            public void onEvent(ServiceStartEvent event)
            {
                // State moves to 2 before onStart, so isStarting is already false and isActive
                // true inside it. ServiceStartedEvent is published only if onStart returns without
                // throwing.
                state = 2;
                onStart();
                publishEvent(new ServiceStartedEvent());
            }
        });

        resumeListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceResumeEvent>(this)
        {
            @Override
            public void onEvent(ServiceResumeEvent event)
            {
                onResume();
            }
        });

        finishListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceFinishEvent>(this)
        {
            @Override
            public void onEvent(ServiceFinishEvent event)
            {
                onFinish();
            }
        });

        crashListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceCrashEvent>(this)
        {
            @Override
            public void onEvent(ServiceCrashEvent event)
            {
                // A crash is answered without touching state or calling any hook.
                publishEvent(new ServiceRecoveredEvent());
            }
        });

        stopListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceStopEvent>(this)
        {
            @Override
            public void onEvent(ServiceStopEvent event)
            {
                // State 3 is set before onStop, so isStopped is true inside it. stop() is not
                // called here: the subclass must reach it, or the task stays subscribed and never
                // reports ServiceStoppedEvent.
                state = 3;
                onStop();
            }
        });
    }

    /**
     * The name of the bus thread the task runs on.
     */
    public String getName()
    {
        // Two subclasses with the same simple name share one bus thread.
        return getClass().getSimpleName();
    }

    /**
     * Subscribes the task to the session events. Subclasses call it first.
     */
    public void start()
    {
        // State 1 is set before subscribing, so isStarting is already true if a start event
        // arrives at once.
        state = 1;
        eventBus.subscribe(ServiceStartEvent.class, startListener);
        eventBus.subscribe(ServiceResumeEvent.class, resumeListener);
        eventBus.subscribe(ServiceFinishEvent.class, finishListener);
        eventBus.subscribe(ServiceCrashEvent.class, crashListener);
        eventBus.subscribe(ServiceStopEvent.class, stopListener);
    }

    /**
     * Ends the stop that onStop began: the task leaves the session events and reports
     * ServiceStoppedEvent.
     */
    public void stop()
    {
        eventBus.unsubscribe(ServiceStartEvent.class, startListener);
        eventBus.unsubscribe(ServiceResumeEvent.class, resumeListener);
        eventBus.unsubscribe(ServiceFinishEvent.class, finishListener);
        eventBus.unsubscribe(ServiceCrashEvent.class, crashListener);
        eventBus.unsubscribe(ServiceStopEvent.class, stopListener);
        // Set only after every unsubscribe, so from here on runWhenActive drops queued tasks and
        // no session event reaches this task.
        state = 4;
        publishEvent(new ServiceStoppedEvent());
    }

    public abstract void onStart();

    public void onResume()
    {
    }

    public abstract void onStop();

    public abstract void onFinish();

    public boolean isStarting()
    {
        // True only between start() and the handling of ServiceStartEvent.
        return state == 1;
    }

    /**
     * True from start until stop.
     */
    public boolean isActive()
    {
        // States 1, 2 and 3 count as active. This means tasks queued between onStop and stop still
        // run, for example to finish the work stop waits on.
        return state > 0 && state < 4;
    }

    /**
     * True once onStop has been called.
     */
    public boolean isStopped()
    {
        return state >= 3;
    }

    /**
     * Runs the task on this component's thread if the component has not stopped by then. A throw
     * goes to {@link #uncaughtException}.
     */
    public void runWhenActive(final Runnable task)
    {
        eventBus.execute(getName(), this, new Runnable()
        {
            @Override
            public void run()
            {
                // Checked when the task runs on the thread, not when it is queued, so a task
                // queued before stop but run after it is dropped.
                if (isActive())
                {
                    task.run();
                }
            }
        });
    }

    /**
     * A timer on this component's thread; when it runs out, the task is run as by
     * {@link #runWhenActive}.
     */
    protected CountdownTimer createTimer(final Runnable task)
    {
        // Timeouts fire on this component's own scheduler and go through runWhenActive, so a timer
        // that runs out after stop does nothing.
        return new CountdownTimer(eventBus.getScheduler(getName()), new TimerCallback()
        {
            @Override
            public void onTimeout()
            {
                runWhenActive(task);
            }
        });
    }

    public void publishEvent(Event event)
    {
        eventBus.publish(event);
    }

    /**
     * Gives the event to the listeners only, not to the bus.
     */
    @SuppressWarnings("unchecked")
    public <E extends Event> void publishEventTo(Event event, Collection<? extends ServiceLocationListener<E>> listeners)
    {
        for (ServiceLocationListener<E> listener : listeners)
        {
            // The cast is not checked here, so a mismatched event type reaches the listener as it
            // is.
            listener.onEvent((E) event);
        }
    }

    /**
     * Publishes a requested result: the bus gets it, and so does each requester that is not
     * subscribed to its class there, so that every requester gets it once.
     */
    public <E extends Event> void publishResultTo(E event, Collection<? extends ServiceLocationListener<E>> requesters)
    {
        // Example: with requester A subscribed to the event's class and B not, the bus delivers to
        // A and the loop delivers to B, so neither gets it twice.
        eventBus.publish(event);
        for (ServiceLocationListener<E> requester : requesters)
        {
            if (!eventBus.isSubscribed(event.getClass(), requester))
            {
                requester.onEvent(event);
            }
        }
    }

    public void publishErrorTo(ServiceError error, Collection<? extends ServiceLocationListener<?>> listeners)
    {
        for (ServiceLocationListener<?> listener : listeners)
        {
            // Errors go only to the given listeners, never to the bus.
            listener.onError(error);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Runs on the thread that threw. It does not change state, so the component stays active
        // after it.
        DevLogger.w(getName() + " failed", ex);
        eventBus.publish(new UncaughtExceptionEvent(thread, ex));
    }
}
