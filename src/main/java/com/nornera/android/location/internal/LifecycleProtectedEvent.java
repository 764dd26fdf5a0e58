/*
 * Event that carries one lifecycleProtected flag, set only through the constructor. Equality and
 * hashing both depend on that flag alone, and the hash is 1 or 0.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class LifecycleProtectedEvent implements Event
{

    private boolean lifecycleProtected;


    public LifecycleProtectedEvent( boolean lifecycleProtected )
    {
        this.lifecycleProtected = lifecycleProtected;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) { return true; }
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // LifecycleProtectedEvent even when the flags match.
        if ( o == null || getClass() != o.getClass() ) { return false; }

        LifecycleProtectedEvent that = ( LifecycleProtectedEvent ) o;

        return lifecycleProtected == that.lifecycleProtected;
    }


    @Override
    public int hashCode()
    {
        return ( lifecycleProtected ? 1 : 0 );
    }


    @NonNull
    @Override
    public String toString()
    {
        return "LifecycleProtectedEvent{" +
                "lifecycleProtected=" + lifecycleProtected +
                '}';
    }

}
