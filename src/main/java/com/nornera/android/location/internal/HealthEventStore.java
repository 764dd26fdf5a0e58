package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.common.private_.ConnectivityMonitor;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.location.core.LocationSdk;

import org.json.JSONObject;

/**
 * Keeps the last and current health events as JSON strings, plus a timestamp, in a preferences
 * database.
 */
public class HealthEventStore
{

    /* Constants */

    private static final String TAG = Logger.makeTag( HealthEventStore.class );

    /* Attributes */

    private ConnectivityMonitor connectivityMonitor;

    /* Setters & Getters */

    public HealthEventStore( Context context )
    {
        // AppContext must be initialized before getHealthDb reads AppContext.getContext().
        AppContext.initialize( context );
        connectivityMonitor = Environment.getConnectivityMonitor();
    }

    @Nullable
    public HealthEvent2 getLastHealthEvent()
    {
        try
        {
            // A missing key returns null without touching storage.
            if ( getHealthDb().getString( "last_health_event" ) == null )
                return null;

            final JSONObject json = new JSONObject( getHealthDb().getString( "last_health_event" ) );
            return ( new HealthEventJson( json ).toHealthEvent() );
        }
        catch ( Throwable e )
        {
            // Any failure while reading or parsing removes the stored entry, so later reads return
            // null instead of failing again.
            getHealthDb().remove( "last_health_event" ).commit();
        }

        return null;
    }

    public void setLastHealthEvent( @Nullable HealthEvent2 healthEvent )
    {
        try
        {
            // A null argument leaves any stored value in place. It does not clear it.
            if ( healthEvent != null )
            {
                final String json = new HealthEventJson( healthEvent ).parseToJSON().toString();
                getHealthDb().putString( "last_health_event", json ).commit();
            }
        }
        catch ( SerializationException e )
        {
            // A value that cannot be serialized removes the stored entry, so a stale event is not
            // kept.
            getHealthDb().remove( "last_health_event" ).commit();
        }
    }

    @Nullable
    public HealthEvent2 getCurrentHealthEvent()
    {
        try
        {
            if ( getHealthDb().getString( "current_health_event" ) == null )
                return null;

            final JSONObject json = new JSONObject( getHealthDb().getString( "current_health_event" ) );
            return ( new HealthEventJson( json ).toHealthEvent() );
        }
        catch ( Throwable e )
        {
            // Same as above: an unreadable entry is removed and null is returned.
            getHealthDb().remove( "current_health_event" ).commit();
        }

        return null;
    }

    public void setCurrentHealthEvent( @Nullable HealthEvent2 healthEvent )
    {
        try
        {
            if ( healthEvent != null )
            {
                final String json = new HealthEventJson( healthEvent ).parseToJSON().toString();
                getHealthDb().putString( "current_health_event", json ).commit();
            }
        }
        catch ( SerializationException e )
        {
            getHealthDb().remove( "current_health_event" ).commit();
        }
    }

    public long getLastHealthEventTimestamp()
    {
        return getHealthDb().getLong( "last_health_event_timestamp" );
    }

    public void setLastHealthEventTimestamp( long timestamp )
    {
        getHealthDb().putLong( "last_health_event_timestamp", timestamp ).commit();
    }

    /* Helpers */

    private PreferencesHelper.Database getHealthDb()
    {
        // On IllegalArgumentException the error is reported and the same lookup is tried once
        // more. A second failure propagates to the caller.
        try
        {
            return PreferencesHelper.getInstance( AppContext.getContext() )
                    .getDatabase( "com.nornera.android.location.health.HealthDb" );
        }
        catch ( IllegalArgumentException e )
        {
            connectivityMonitor.reportError( TAG, e, LocationSdk.ERROR_CATEGORY, false );
            return PreferencesHelper.getInstance( AppContext.getContext() )
                    .getDatabase( "com.nornera.android.location.health.HealthDb" );
        }
    }
}
