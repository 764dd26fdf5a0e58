/*
 * Wraps a ServiceEventListener as the bus Listener. onEvent and onError never call the wrapped
 * listener directly. Each posts a Runnable through runWhenActive of the listener's component, so
 * delivery waits on that component's state. The event or error is captured as a final local inside
 * the Runnable. onError is package-private, so only code in this package can send errors this way.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.Listener;

/**
 * What a component subscribes to the bus or puts in a request: it hands each event, or each error
 * sent back to it, to its {@link ServiceEventListener} on the thread of that listener's component,
 * while the component runs.
 */
public class ServiceLocationListener<E extends Event> implements Listener<E>
{

    private final ServiceEventListener<E> listener;

    public ServiceLocationListener(ServiceEventListener<E> listener)
    {
        this.listener = listener;
    }

    public ServiceEventListener<E> getListener()
    {
        return listener;
    }

    @Override
    public void onEvent(final E event)
    {
        listener.component.runWhenActive(new Runnable()
        {
            @Override
            public void run()
            {
                listener.handleEvent(event);
            }
        });
    }

    void onError(final ServiceError error)
    {
        listener.component.runWhenActive(new Runnable()
        {
            @Override
            public void run()
            {
                listener.handleError(error);
            }
        });
    }
}
