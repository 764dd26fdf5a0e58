/*
 * Carries one geofence trigger to the registered listeners: the transition type, the location fix,
 * the matched geofences and a mocked-location flag. Instances are made only through the nested
 * Builder. equals and hashCode cover all four fields, so two triggers with the same content count
 * as equal.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

import java.util.Collection;
import java.util.HashSet;

public class GeofencingEventWrapper
        implements Event
{

    /* Attributes */
    private int transitionType;
    private LocationFix triggeringGpsFix;
    private Collection<InLocoGeofence> triggeringGeofences;
    private boolean mockedLocation;

    /* Setters & Getters */
    private GeofencingEventWrapper(Builder builder)
    {
        // Holds the builder's collection reference itself, not a copy.
        this.transitionType = builder.transitionType;
        this.triggeringGpsFix = builder.triggeringGpsFix;
        this.triggeringGeofences = builder.triggeringGeofences;
        this.mockedLocation = builder.mockedLocation;
    }

    public int getTransitionType() { return transitionType; }

    /* Language */

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        GeofencingEventWrapper that = (GeofencingEventWrapper) o;

        // All four fields must match. Geofences are compared using the stored collection's own
        // equals.
        if ( transitionType != that.transitionType )
        {
            return false;
        }
        if ( mockedLocation != that.mockedLocation )
        {
            return false;
        }
        if ( triggeringGpsFix != null ? !triggeringGpsFix.equals( that.triggeringGpsFix ) : that.triggeringGpsFix != null )
        {
            return false;
        }
        return triggeringGeofences != null ? triggeringGeofences.equals( that.triggeringGeofences ) : that.triggeringGeofences == null;

    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals. For example, transition 1 with a null fix, false
        // and null geofences gives 1, then 31, 961 and finally 29791.
        int result = transitionType;
        result = 31 * result + ( triggeringGpsFix != null ? triggeringGpsFix.hashCode() : 0 );
        result = 31 * result + ( mockedLocation ? 1 : 0 );
        result = 31 * result + ( triggeringGeofences != null ? triggeringGeofences.hashCode() : 0 );
        return result;
    }

    @Override
    public @NonNull
    String toString()
    {
        return "GeofencingEventWrapper{" +
                "transitionType=" + transitionType +
                ", triggeringGpsFix=" + triggeringGpsFix +
                ", mockedLocation=" + mockedLocation +
                ", triggeringGeofences=" + triggeringGeofences +
                '}';
    }

    /* Nested Classes */

    public static class Builder
    {

        /* Attributes */

        private int transitionType;
        private LocationFix triggeringGpsFix;
        /**
         * Defaults to an empty set, so a wrapper built without geofences holds an empty collection
         * rather than null. Passing null through the setter overrides this, and equals and
         * hashCode handle that case.
         */
        private Collection<InLocoGeofence> triggeringGeofences = new HashSet<InLocoGeofence>();
        private boolean mockedLocation;

        /* Setters & Getters */

        public Builder setTransitionType( int transitionType )
        {
            this.transitionType = transitionType;
            return this;
        }

        public Builder setTriggeringGpsFix( LocationFix triggeringGpsFix )
        {
            this.triggeringGpsFix = triggeringGpsFix;
            return this;
        }

        public Builder setTriggeringGeofences( Collection<InLocoGeofence> triggeringGeofences )
        {
            this.triggeringGeofences = triggeringGeofences;
            return this;
        }

        public Builder setMockedLocation( boolean mockedLocation )
        {
            this.mockedLocation = mockedLocation;
            return this;
        }

        public GeofencingEventWrapper build()
        {
            return new GeofencingEventWrapper( this );
        }
    }
}
