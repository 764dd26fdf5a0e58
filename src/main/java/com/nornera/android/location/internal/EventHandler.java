/*
 * Receives ActivityDetectedEvent through its ServiceEventListener base and routes errors reported
 * to handleError into the abstract handleEvent(ServiceError) overload, so a subclass handles both
 * events and errors through the two handleEvent methods it must implement.
 */
package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

public abstract class EventHandler extends ServiceEventListener<ActivityDetectedEvent>
{

    public EventHandler(LifecycleComponent service)
    {
        super(service);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public abstract void handleEvent(ActivityDetectedEvent activityDetectedEvent);

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public abstract void handleEvent(ServiceError serviceError);

    @Override
    public void handleError(ServiceError error)
    {
        handleEvent(error);
    }
}
