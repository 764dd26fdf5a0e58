/*
 * Coordinates startup and shutdown of a group of child lifecycle components over a shared event
 * bus, and reports the whole group's state by publishing sequence-level events. startWithCallback
 * registers the bus name and error listener, then on the bus's LOCATION executor subscribes the
 * event listeners, starts every child and publishes ServiceStartEvent. Per-child started, stopped
 * and recovered events are counted against the child count; when a counter reaches that count the
 * matching sequence event is published or teardown runs. With no children, the start, stop and
 * crash listeners react directly, because a counter that starts above zero can never equal zero.
 * Teardown unsubscribes everything, zeroes the counters and clears the start flag so the sequence
 * can be started again.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.UncaughtExceptionEvent;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.internal.ServiceEventListenerAdapter;
import com.nornera.android.location.internal.ServiceLocationListener;
import com.nornera.android.location.internal.LifecycleComponent;
import com.nornera.android.location.internal.SequenceStartedEvent;
import com.nornera.android.location.internal.SequenceStoppedEvent;
import com.nornera.android.location.internal.SequenceTornDownEvent;
import com.nornera.android.location.internal.ServiceCrashEvent;
import com.nornera.android.location.internal.ServiceRecoveredEvent;
import com.nornera.android.location.internal.ServiceStartEvent;
import com.nornera.android.location.internal.ServiceStartedEvent;
import com.nornera.android.location.internal.ServiceStopEvent;
import com.nornera.android.location.internal.ServiceStoppedEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartupSequence extends LifecycleComponent
{

    private static final String TAG = LogTags.forClass(StartupSequence.class);

    /**
     * Children are started in list order by start(); the list is held as passed in, not copied.
     */
    private final List<LifecycleComponent> children;
    /**
     * Fixed at construction, so each counter below must reach exactly this number for its event to
     * fire; a child added to the list later is not reflected here.
     */
    private final int childCount;

    private ServiceLocationListener<ServiceStartedEvent> startedListener;
    private ServiceLocationListener<ServiceStoppedEvent> stoppedListener;
    private ServiceLocationListener<ServiceRecoveredEvent> recoveredListener;
    private ServiceLocationListener<UncaughtExceptionEvent> errorListener;
    /**
     * The three counters are only incremented by listener callbacks and only zeroed in teardown,
     * so events left over from a stop without teardown carry into the next run.
     */
    private int startedCount;
    private int stoppedCount;
    private int recoveredCount;
    /**
     * Guards startWithCallback so that only one caller launches the sequence; it is set there and
     * cleared only by teardown.
     */
    private AtomicBoolean startInProgress = new AtomicBoolean();

    StartupSequence(Context context, EventBus eventBus, List<LifecycleComponent> children)
    {
        super(eventBus);

        // Stores the application context rather than the passed context, so a short-lived context
        // such as an Activity is not the one held.
        AppContextHolder.initialize(context.getApplicationContext());

        startedListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceStartedEvent>(this)
        {
            @Override
            public void onEvent(ServiceStartedEvent startedEvent)
            {
                countStarted();
            }
        });

        stoppedListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceStoppedEvent>(this)
        {
            @Override
            public void onEvent(ServiceStoppedEvent stoppedEvent)
            {
                countStopped();
            }
        });

        recoveredListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceRecoveredEvent>(this)
        {
            @Override
            public void onEvent(ServiceRecoveredEvent ev)
            {
                countRecovered();
            }
        });

        errorListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<UncaughtExceptionEvent>(this)
        {
            @Override
            public void onEvent(UncaughtExceptionEvent ev)
            {
                // Routes bus-delivered uncaught exceptions through the same handler as direct
                // calls, which turns them into a ServiceStopEvent.
                uncaughtException(ev.getThread(), ev.getThrowable());
            }
        });

        startListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceStartEvent>(this)
        {
            @Override
            public void onEvent(ServiceStartEvent se)
            {
                // No children to wait for
                if (childCount == 0)
                {
                    postStartedEvent();
                }
            }
        });

        stopListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceStopEvent>(this)
        {
            @Override
            public void onEvent(ServiceStopEvent se)
            {
                // No children to wait for
                if (childCount == 0)
                {
                    teardown();
                }
            }
        });

        // A crash ends in SequenceStoppedEvent, not teardown: with no children it is posted at
        // once, otherwise only after every child has reported ServiceRecoveredEvent.
        crashListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ServiceCrashEvent>(this)
        {
            @Override
            public void onEvent(ServiceCrashEvent crashEvent)
            {
                // No children to wait for
                if (childCount == 0)
                {
                    postStoppedEvent();
                }
            }
        });

        this.children = children;
        this.childCount = this.children.size();
    }

    /**
     * The error listener is subscribed here, apart from start(), and is removed only by teardown
     * together with the other listeners.
     */
    void registerListeners()
    {
        state = 1;
        eventBus.register(getName());
        eventBus.subscribe(UncaughtExceptionEvent.class, errorListener);
    }

    /**
     * Starts the sequence at most once until teardown and runs the optional callback on the
     * LOCATION executor either way. In the starting branch the callback runs after
     * ServiceStartEvent is published; otherwise it is only queued, with no start.
     */
    void startWithCallback(final Runnable callback)
    {
        // Only the first caller starts the sequence; others just get their callback dispatched
        if (startInProgress.compareAndSet(false, true) && (isStarting() || !isActive()))
        {
            registerListeners();
            eventBus.execute(getName(), LocationConstants.LOCATION, new Runnable()
            {
                @Override
                public void run()
                {
                    // start() subscribes this sequence's own listeners before ServiceStartEvent is
                    // published, so its startListener and the started counter are in place for
                    // that event.
                    state = 2;
                    start();
                    eventBus.publish(new ServiceStartEvent());
                    if (callback != null)
                    {
                        callback.run();
                    }
                }
            });
        }
        else if (callback != null)
        {
            eventBus.execute(getName(), LocationConstants.LOCATION, callback);
        }
    }

    void startSequence()
    {
        startWithCallback(null);
    }

    /**
     * Subscribes all six event listeners first, then starts each child in list order; a child that
     * publishes ServiceStartedEvent from its own start() is therefore already counted.
     */
    @Override
    public void start()
    {
        eventBus.subscribe(ServiceStartEvent.class, startListener);
        eventBus.subscribe(ServiceStopEvent.class, stopListener);
        eventBus.subscribe(ServiceCrashEvent.class, crashListener);
        eventBus.subscribe(ServiceStartedEvent.class, startedListener);
        eventBus.subscribe(ServiceStoppedEvent.class, stoppedListener);
        eventBus.subscribe(ServiceRecoveredEvent.class, recoveredListener);

        for (LifecycleComponent child : children)
        {
            child.start();
        }
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onFinish()
    {

    }

    /**
     * Converts an uncaught exception into a stop request; with no children the stop listener tears
     * down at once, otherwise teardown waits for every child's ServiceStoppedEvent.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        eventBus.publish(new ServiceStopEvent());
    }

    private void postStartedEvent()
    {
        eventBus.publish(new SequenceStartedEvent());
    }

    private void postStoppedEvent()
    {
        eventBus.publish(new SequenceStoppedEvent());
    }

    /**
     * Resets the sequence to a restartable condition and announces it with SequenceTornDownEvent,
     * which is published last, after the flag is cleared.
     */
    private void teardown()
    {
        eventBus.unsubscribe(UncaughtExceptionEvent.class, errorListener);
        eventBus.unsubscribe(ServiceStartEvent.class, startListener);
        eventBus.unsubscribe(ServiceStopEvent.class, stopListener);
        eventBus.unsubscribe(ServiceCrashEvent.class, crashListener);
        eventBus.unsubscribe(ServiceStartedEvent.class, startedListener);
        eventBus.unsubscribe(ServiceStoppedEvent.class, stoppedListener);
        eventBus.unsubscribe(ServiceRecoveredEvent.class, recoveredListener);

        state = 4;

        // Zeroing is required for a restart: with 3 children, a second run without it would count
        // 4, 5, 6 and never equal 3 again.
        startedCount = 0;
        stoppedCount = 0;
        recoveredCount = 0;

        startInProgress.compareAndSet(true, false);

        eventBus.publish(new SequenceTornDownEvent());
    }

    /**
     * Fires only on the exact match, so with 2 children the second ServiceStartedEvent posts
     * SequenceStartedEvent and a duplicate third one posts nothing.
     */
    private void countStarted()
    {
        this.startedCount++;
        if (this.startedCount == this.childCount)
        {
            postStartedEvent();
        }
    }

    /**
     * Teardown runs once the number of ServiceStoppedEvent deliveries equals the child count, e.g.
     * after the second one with 2 children.
     */
    private void countStopped()
    {
        this.stoppedCount++;
        if (this.stoppedCount == this.childCount)
        {
            teardown();
        }
    }

    /**
     * Counts recoveries after a crash; when all children have recovered the sequence reports
     * itself stopped rather than tearing down.
     */
    private void countRecovered()
    {
        this.recoveredCount++;
        if (this.recoveredCount == this.childCount)
        {
            postStoppedEvent();
        }
    }
}
