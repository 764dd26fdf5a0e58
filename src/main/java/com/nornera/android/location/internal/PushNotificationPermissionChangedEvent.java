/*
 * Event carrying one enabled flag. equals requires the exact same class and compares only that
 * flag, and hashCode returns 1 or 0 to match. No constructor or setter assigns the flag.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

public class PushNotificationPermissionChangedEvent implements Event
{

    private boolean isEnabled;


    public boolean isEnabled()
    {
        return isEnabled;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) { return true; }
        if ( o == null || getClass() != o.getClass() ) { return false; }

        PushNotificationPermissionChangedEvent that = ( PushNotificationPermissionChangedEvent ) o;

        return isEnabled == that.isEnabled;

    }


    @Override
    public int hashCode()
    {
        return ( isEnabled ? 1 : 0 );
    }


    @Override
    public String toString()
    {
        return "PushNotificationPermissionChanged{" +
                "isEnabled=" + isEnabled +
                '}';
    }
}
