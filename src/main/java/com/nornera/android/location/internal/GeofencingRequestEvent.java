/*
 * Carries one geofencing request on the event bus, holding a type code, an optional result
 * listener, a geofence listener and a collection of geofences, with no setters. It is made only
 * through Builder, which copies nothing and hands the objects it was given straight to the event.
 * equals and hashCode cover all four fields, so two requests with the same type and equal
 * listeners and collections compare and hash alike.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

import java.util.Collection;

/**
 * Bus request read by GeofencingController. eventType 1 adds geofences, 2 removes them, and any
 * other value is ignored. With type 2, a null geofencing listener selects removal of the request's
 * own geofences.
 */
public class GeofencingRequestEvent
        implements Event
{
    /* Attributes */
    private int eventType;
    /**
     * Holds one listener, which may be null. A null listener receives no result or error.
     */
    private ServiceLocationListener<GeofencingResult> requestListeners;
    /**
     * Required for type 1, where the controller dereferences it. For type 2, its presence decides
     * between removal by listener class name and removal of the given geofences.
     */
    private ServiceLocationListener<GeofencingEventWrapper> geofencingListeners;
    /**
     * Kept as the collection passed to the builder, with no copy, so later changes to that
     * collection show through getGeofences, equals and hashCode.
     */
    private Collection<InLocoGeofence> geofences;

    /* Setters & Getters */
    private GeofencingRequestEvent( Builder builder )
    {
        // Reads the builder once; setter calls made on the builder afterwards do not reach this
        // event, though listener and collection objects set before build stay shared.
        this.eventType = builder.eventType;
        this.requestListeners = builder.requestListeners;
        this.geofencingListeners = builder.geofencingListeners;
        this.geofences = builder.geofences;
    }

    public ServiceLocationListener<GeofencingEventWrapper> getGeofencingListeners()
    {
        return geofencingListeners;
    }

    public ServiceLocationListener<GeofencingResult> getRequestListeners()
    {
        return requestListeners;
    }

    public Collection<InLocoGeofence> getGeofences()
    {
        return geofences;
    }

    public int getEventType()
    {
        return eventType;
    }

    /* Language */
    @Override
    public String toString()
    {
        // The printed labels differ from the field names: requestListeners shows as
        // requestListenerAttributes and geofencingListeners as geofencingListenerAttributes.
        return "GeofencingRequest{" +
                "eventType=" + eventType +
                ", requestListenerAttributes=" + requestListeners +
                ", geofencingListenerAttributes=" + geofencingListeners +
                ", geofences=" + geofences +
                '}';
    }

    /**
     * Listeners are compared with their own equals, so two requests match only if their listeners
     * compare equal.
     */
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

        GeofencingRequestEvent that = (GeofencingRequestEvent) o;

        if ( eventType != that.eventType )
        {
            return false;
        }
        if ( requestListeners != null ? !requestListeners.equals( that.requestListeners ) : that.requestListeners != null )
        {
            return false;
        }
        if ( geofencingListeners != null ? !geofencingListeners.equals( that.geofencingListeners ) : that.geofencingListeners != null )
        {
            return false;
        }
        // Collections are compared with their own equals, so whether order matters depends on the
        // type passed in; a List compares element by element in order.
        return geofences != null ? geofences.equals( that.geofences ) : that.geofences == null;

    }

    @Override
    public int hashCode()
    {
        // Starts from eventType and folds in each field's hash, null as 0; with type 1 and every
        // other field null the value runs 1, 31, 961, 29791.
        int result = eventType;
        result = 31 * result + ( requestListeners != null ? requestListeners.hashCode() : 0 );
        result = 31 * result + ( geofencingListeners != null ? geofencingListeners.hashCode() : 0 );
        result = 31 * result + ( geofences != null ? geofences.hashCode() : 0 );
        return result;
    }

    public static class Builder
    {
        /* Attributes */
        private int eventType;
        private ServiceLocationListener<GeofencingResult> requestListeners;
        private ServiceLocationListener<GeofencingEventWrapper> geofencingListeners;
        private Collection<InLocoGeofence> geofences;

        /* Helpers */
        public GeofencingRequestEvent build()
        {
            // Each call creates a new event from the builder's current values, so one builder can
            // produce several events.
            return new GeofencingRequestEvent( this );
        }

        /* Setters */
        public Builder setEventType( int eventType )
        {
            // Without this call eventType stays 0, which is neither 1 nor 2.
            this.eventType = eventType;
            return this;
        }

        public Builder setRequestListeners( ServiceLocationListener<GeofencingResult> listener )
        {
            // Only one listener is held; a second call replaces the first.
            this.requestListeners = listener;
            return this;
        }

        /**
         * Sets geofencingListeners, the value read by getGeofencingListeners.
         */
        public Builder setGeofencingListeners( ServiceLocationListener<GeofencingEventWrapper> listener )
        {
            this.geofencingListeners = listener;
            return this;
        }

        public Builder setGeofences( Collection<InLocoGeofence> geofences )
        {
            this.geofences = geofences;
            return this;
        }
    }
}
