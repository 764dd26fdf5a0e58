/*
 * Stores health events in one named preference storage: a last event and a current event, each as
 * a JSON string, plus a timestamp. The getters parse the stored JSON back into a HealthEvent. The
 * setters serialize, and they remove the key when serialization fails. Every access goes through
 * getHealthDb, which looks up the storage again each time.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.location.core.LocationConstants;

import org.json.JSONObject;

public class HealthEventStore
{

    /* Constants */

    private static final String TAG = LogTags.forClass( HealthEventStore.class );

    /* Attributes */

    private SdkErrorReporter connectivityMonitor;

    /* Setters & Getters */

    public HealthEventStore( Context context )
    {
        // AppContextHolder must be initialized before getHealthDb reads AppContextHolder.getContext().
        AppContextHolder.initialize( context );
        connectivityMonitor = Environment.getErrorReporter();
    }

    @Nullable
    public HealthEvent getLastHealthEvent()
    {
        try
        {
            // The value is read twice: once to test for absence, then again to parse it.
            if ( getHealthDb().get( "last_health_event", (String) null ) == null )
                return null;

            final JSONObject json = new JSONObject( getHealthDb().get( "last_health_event", (String) null ) );
            return ( new HealthEventJson( json ).toHealthEvent() );
        }
        catch ( Throwable e )
        {
            // A value that fails to load, whether from bad JSON or any other error, is deleted, so
            // the next call returns null instead of failing again.
            getHealthDb().remove( "last_health_event" ).commit();
        }

        return null;
    }

    public void setLastHealthEvent( @Nullable HealthEvent healthEvent )
    {
        try
        {
            // A null argument leaves any stored value as it is; it does not clear it.
            if ( healthEvent != null )
            {
                final String json = new HealthEventJson( healthEvent ).parseToJSON().toString();
                getHealthDb().put( "last_health_event", json ).commit();
            }
        }
        catch ( SerializationException e )
        {
            // When serialization fails, the previously stored event is removed too.
            getHealthDb().remove( "last_health_event" ).commit();
        }
    }

    @Nullable
    public HealthEvent getCurrentHealthEvent()
    {
        try
        {
            if ( getHealthDb().get( "current_health_event", (String) null ) == null )
                return null;

            final JSONObject json = new JSONObject( getHealthDb().get( "current_health_event", (String) null ) );
            return ( new HealthEventJson( json ).toHealthEvent() );
        }
        catch ( Throwable e )
        {
            getHealthDb().remove( "current_health_event" ).commit();
        }

        return null;
    }

    public void setCurrentHealthEvent( @Nullable HealthEvent healthEvent )
    {
        try
        {
            if ( healthEvent != null )
            {
                final String json = new HealthEventJson( healthEvent ).parseToJSON().toString();
                getHealthDb().put( "current_health_event", json ).commit();
            }
        }
        catch ( SerializationException e )
        {
            getHealthDb().remove( "current_health_event" ).commit();
        }
    }

    public long getLastHealthEventTimestamp()
    {
        // Returns 0 when no timestamp has been stored yet.
        return getHealthDb().get( "last_health_event_timestamp", 0L );
    }

    public void setLastHealthEventTimestamp( long timestamp )
    {
        getHealthDb().put( "last_health_event_timestamp", timestamp ).commit();
    }

    /* Helpers */

    private PreferencesHelper.Storage getHealthDb()
    {
        // On IllegalArgumentException, reports the error and repeats the same lookup once. An
        // exception from that second lookup is not caught here.
        try
        {
            return PreferencesHelper.getInstance( AppContextHolder.getContext() )
                    .getStorage( "com.nornera.android.location.health.HealthDb" );
        }
        catch ( IllegalArgumentException e )
        {
            connectivityMonitor.report( TAG, e, LocationConstants.LOCATION );
            return PreferencesHelper.getInstance( AppContextHolder.getContext() )
                    .getStorage( "com.nornera.android.location.health.HealthDb" );
        }
    }
}
