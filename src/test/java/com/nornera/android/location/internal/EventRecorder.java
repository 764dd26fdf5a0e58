/*
 * A Listener that subscribes itself to each given event class in its constructor and appends every
 * delivered event to one queue in arrival order. Tests call next to consume that queue until an
 * event of the wanted class turns up, so recorders are made before the events they must catch are
 * published.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the events of the given classes as a bus publishes them, for a test to take in turn.
 */
public class EventRecorder implements Listener<Object>
{
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    public EventRecorder(EventBus bus, Class<?>... eventClasses)
    {
        for (Class<?> eventClass : eventClasses)
        {
            bus.subscribe(eventClass, this);
        }
    }

    @Override
    public void onEvent(Object event)
    {
        // The LinkedBlockingQueue is unbounded and thread-safe, so delivery on any thread neither
        // blocks nor loses an event.
        events.add(event);
    }

    /**
     * Takes the recorded events up to the next one of the given class, waiting up to the timeout
     * for each.
     *
     * @return that event, or null once a wait runs out.
     */
    public <E> E next(Class<E> eventClass, long timeoutSeconds) throws InterruptedException
    {
        Object event;
        // Events of other classes are taken and thrown away, so a later call cannot see them. The
        // timeout restarts for every polled event, so the total wait can exceed timeoutSeconds.
        while ((event = events.poll(timeoutSeconds, TimeUnit.SECONDS)) != null)
        {
            if (eventClass.isInstance(event))
            {
                return eventClass.cast(event);
            }
        }
        return null;
    }
}
