/*
 * Lets a subclass override only onEvent: handleEvent forwards each event there. onEvent and
 * handleError are both empty by default.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * A {@link ServiceEventListener} that passes events to onEvent and drops errors.
 */
public abstract class ServiceEventListenerAdapter<T extends Event> extends ServiceEventListener<T>
{

    public ServiceEventListenerAdapter(LifecycleComponent component)
    {
        super(component);
    }

    @Override
    public void handleEvent(T event)
    {
        onEvent(event);
    }

    /**
     * Empty by default, so a subclass that does not override it ignores every event.
     */
    public void onEvent(T event)
    {
    }

    @Override
    public void handleError(ServiceError error)
    {
    }
}
