/*
 * Abstract receiver with one callback for events and one for errors. It holds the
 * LifecycleComponent that ServiceLocationListener uses to schedule both calls.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Receives the events and errors given to its {@link ServiceLocationListener}, on the thread of the
 * component it belongs to.
 */
public abstract class ServiceEventListener<T extends Event>
{

    /**
     * Package-private so ServiceLocationListener can reach it, and set once here.
     */
    final LifecycleComponent component;

    public ServiceEventListener(LifecycleComponent component)
    {
        this.component = component;
    }

    public abstract void handleEvent(T event);

    public abstract void handleError(ServiceError error);
}
