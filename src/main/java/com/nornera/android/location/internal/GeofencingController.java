/*
 * Connects geofence requests and geofence triggers on the event bus to a persistent geofence
 * store. An add request stores its geofences under the class name of the requesting listener and
 * then publishes a GeofenceEvent, and a remove request works out which stored rows to drop. A
 * trigger broadcast becomes a GeofencingEvent, is matched to the registered listeners by class
 * name, and is republished as a GeofencingEventWrapper. When the coordinate is valid, a
 * GpsScanEvent is published as well. Requests are handled only after start, because start
 * subscribes both listeners and sets the enabled flag that they check.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingPermissions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingController extends LifecycleComponent
{

    /* Constants */

    private static final String TAG = LogTags.forClass( GeofencingController.class );

    /**
     * Handles GeofencingRequestEvent objects from the bus and sends them by event type to the add
     * or remove helpers.
     */
    @VisibleForTesting
    ServiceLocationListener<GeofencingRequestEvent> geofencingRequestListener;
    /**
     * Decides whether a triggering location is flagged as mocked and whether it is also published
     * as a GPS scan. It is set only through Builder.setLocationFilter.
     */
    private LocationSettings locationFilter;
    /**
     * In-memory listeners that receive trigger events. They are matched to stored geofences by the
     * class name of the wrapped listener, not by instance. The set is emptied in onStop, while the
     * geofences in the store remain.
     */
    @VisibleForTesting
    Set<ServiceLocationListener<GeofencingEventWrapper>> geofencingListeners;
    /**
     * False until start runs. Both bus listeners ignore every event while it is false. It is
     * computed once in start, so a permission that changes later is not seen until the next start.
     */
    @VisibleForTesting
    boolean enabled;
    /**
     * Receives every BroadcastEvent and passes it to onBroadcast, which discards all actions
     * except one.
     */
    @VisibleForTesting
    ServiceLocationListener<BroadcastEvent> locationListener;
    /**
     * Persistent geofence rows, each keyed by a listener class name.
     */
    @VisibleForTesting
    GeofenceDatabase geofenceStore;

    /**
     * AppContextHolder must be initialized before GeofenceDatabase.getInstance reads
     * AppContextHolder.getContext().
     */
    @VisibleForTesting
    GeofencingController(Builder builder)
    {
        // The EventBus given to the Builder is passed to the superclass.
        super( builder.settings );
        AppContextHolder.initialize( builder.context );

        this.locationFilter = builder.locationFilter;
        // The store is obtained with this controller as its second argument.
        geofenceStore = GeofenceDatabase.getInstance( AppContextHolder.getContext(), this );
        geofencingListeners = new HashSet<ServiceLocationListener<GeofencingEventWrapper>>();

        locationListener = new ServiceLocationListener<BroadcastEvent>(
                new ServiceEventListenerAdapter<BroadcastEvent>( this )
                {
                    @Override
                    public void onEvent( BroadcastEvent event )
                    {
                        // Broadcasts that arrive before start, or without fine location
                        // permission, are dropped here.
                        if ( enabled )
                        {
                            onBroadcast( event.getAction(), event.getExtras() );
                        }
                    }
                } );

        geofencingRequestListener = new ServiceLocationListener<GeofencingRequestEvent>(
                new ServiceEventListenerAdapter<GeofencingRequestEvent>( this )
                {
                    @Override
                    public void onEvent( GeofencingRequestEvent geofencingRequest )
                    {
                        if ( enabled )
                        {
                            // 1 adds geofences, 2 removes them
                            switch ( geofencingRequest.getEventType() )
                            {
                                // Any event type other than 1 or 2 matches no case and is ignored.
                                case 1:
                                    addGeofencesWithListener( geofencingRequest.getGeofences(),
                                            geofencingRequest.getRequestListeners(),
                                            geofencingRequest.getGeofencingListeners() );
                                    break;
                                case 2:
                                    // With a geofencing listener, this removes every stored
                                    // geofence under that listener's class name. Without one, the
                                    // request's own geofences go to removeGeofences, which publishes
                                    // a type-2 event for them.
                                    if ( geofencingRequest.getGeofencingListeners() != null )
                                    {
                                        removeGeofencesForListener( geofencingRequest.getRequestListeners(),
                                                geofencingRequest.getGeofencingListeners() );
                                    }
                                    else
                                    {
                                        removeGeofences( geofencingRequest.getGeofences(),
                                                geofencingRequest.getRequestListeners() );
                                    }
                                    break;
                            }
                        }

                    }
                } );
    }

    /* Lifecycle */

    @Override
    public void start()
    {
        super.start();

        // Subscriptions are made before enabled is computed. Events delivered in between see the
        // default value false and are ignored.
        eventBus.register( getName() );
        eventBus.subscribe( BroadcastEvent.class, locationListener );
        eventBus.subscribe( GeofencingRequestEvent.class, geofencingRequestListener );

        enabled = isGeofencingEnabled();
    }

    @Override
    public void onStart()
    {

    }

    /* Helpers */

    private void addGeofencesWithListener( final Collection<InLocoGeofence> geofences,
                                           final ServiceLocationListener<GeofencingResult> requestListener,
                                           @NonNull
                                           final ServiceLocationListener<GeofencingEventWrapper> geofencingListener )
    {
        // When canGeofence() is false, failAdd reports
        // the error; nothing was stored.
        if ( canGeofence() )
        {
            // When geofences is null, nothing is stored or published, but the listener is still
            // registered below.
            if ( geofences != null )
            {
                // Geofences are stored before the add event is published. If that event fails,
                // failAdd deletes these rows again. Two listeners of the same class share one entry.
                final Collection<Long> rows =
                        geofenceStore.insert( geofences, geofencingListener.getListener().getClass().getName() );
                // The add event reports back through this wrapper. Success tells the request
                // listener, and an error runs failAdd with the rows just inserted.
                ServiceLocationListener<GeofenceResult> geofenceResultListener = new ServiceLocationListener<GeofenceResult>(
                        new ServiceEventListener<GeofenceResult>( this )
                        {
                            @Override
                            public void handleEvent( GeofenceResult result )
                            {
                                notifyGeofencesAdded( geofences, requestListener );
                            }

                            @Override
                            public void handleError( ServiceError error )
                            {
                                failAdd( rows, requestListener );
                            }
                        } );
                publishEvent( new GeofenceEvent( 1, geofences, geofenceResultListener ) );
            }

            // The listener is registered whether or not geofences is null, so it can receive
            // triggers for geofences stored under its class name earlier.
            geofencingListeners.add( geofencingListener );
        }
        else
        {
            // Passing null rows means the store is left untouched.
            failAdd( null, requestListener );
        }
    }

    @VisibleForTesting
    void removeGeofences( final Collection<InLocoGeofence> geofences,
                              final ServiceLocationListener<GeofencingResult> requestListener )
    {
        // The removal result comes back through the handler built in buildRemoveRequest.
        publishEvent( buildRemoveRequest( geofences, requestListener ) );
    }

    private void removeGeofencesForListener( final ServiceLocationListener<GeofencingResult> requestListener,
                                             final ServiceLocationListener<GeofencingEventWrapper> geofencingListener )
    {
        // Looked up by class name, so this picks up geofences stored for any listener of the same
        // class, not only this instance.
        final Collection<InLocoGeofence> geofences = geofenceStore
                .getByListener( geofencingListener.getListener().getClass().getName() );
        publishEvent( buildRemoveRequest( geofences, requestListener ) );
    }

    @Override
    public void onStop()
    {
        // Clearing first means a trigger that arrives during shutdown finds no listener to notify.
        geofencingListeners.clear();
        eventBus.unsubscribe( BroadcastEvent.class, locationListener );
        eventBus.unsubscribe( GeofencingRequestEvent.class, geofencingRequestListener );
        // stop() is called last, after both unsubscriptions.
        stop();
    }

    @Override
    public void onFinish()
    {
        // Passes every stored geofence to removeGeofences with no request listener, so no result is
        // published.
        removeAllGeofences();
    }

    /**
     * Turns one validated trigger into bus events. It flags mocked locations, finds the listeners
     * whose class owns a triggering id, and builds one wrapper holding every triggering geofence
     * from the store. The wrapper is not filtered per listener.
     */
    private void onGeofenceEvent( GeofencingEvent event )
    {
        Location triggeringLocation = event.getTriggeringLocation();
        // locationFilter must have been set through the Builder, because it is dereferenced here
        // and again below.
        final boolean mockedLocation = locationFilter.isLocationFiltered( triggeringLocation );

        final LocationFix gpsFix = LocationFix.fromLocation( triggeringLocation );
        final List<String> geofenceIds = GeofenceUtils.extractRequestIds( event.getTriggeringGeofences() );
        final Set<ServiceLocationListener<GeofencingEventWrapper>> listenersToNotify =
                new HashSet<ServiceLocationListener<GeofencingEventWrapper>>();
        // Maps each listener class name to its matching ids. For example, with ids a and b where
        // only a is stored under class X, a listener of class X is notified and a listener of
        // class Y is not.
        final Map<String, Collection<String>> geofencesByListener = geofenceStore.groupByListener( geofenceIds );
        for ( ServiceLocationListener<GeofencingEventWrapper> listener : geofencingListeners )
        {
            if ( geofencesByListener.get( listener.getListener().getClass().getName() ) != null )
            {
                listenersToNotify.add( listener );
            }
        }

        GeofencingEventWrapper eventWrapper = new GeofencingEventWrapper.Builder()
                .setTriggeringGpsFix( gpsFix )
                .setTransitionType( event.getGeofenceTransition() )
                .setTriggeringGeofences( geofenceStore.getByIds( geofenceIds ) )
                .setMockedLocation( mockedLocation )
                .build();

        // The GPS scan event is published before the listeners are notified, and it is marked as
        // passive with setActiveScan(false).
        if ( locationFilter.isValidCoordinate( triggeringLocation ) )
        {
            publishEvent( new GpsScanEvent.Builder()
                    .setGpsFix( gpsFix )
                    .setActiveScan( false )
                    .setMockedLocation( mockedLocation )
                    .build() );
        }

        publishEventTo( eventWrapper, listenersToNotify );
    }

    /**
     * Undoes a failed add. The error goes to the request listener only if there is one, and rows
     * are deleted only when the insert happened.
     */
    private void failAdd( final Collection<Long> rows, final ServiceLocationListener<GeofencingResult> requestListener )
    {
        if ( requestListener != null )
        {
            publishErrorTo( ServiceError.externalApiError(), Collections.singletonList( requestListener ) );
        }

        if ( rows != null )
        {
            geofenceStore.delete( rows );
        }
    }

    /**
     * Nothing is written to the store here, because the rows were inserted before the add event
     * was published.
     */
    private void notifyGeofencesAdded( final Collection<InLocoGeofence> geofences, final ServiceLocationListener<GeofencingResult> listener )
    {
        if ( listener != null )
        {
            publishEventTo( new GeofencingResult( 1, geofences ), Collections.singletonList( listener ) );
        }
    }

    private void notifyGeofencesRemoved( final Collection<InLocoGeofence> geofences, final Collection<Long> rows,
                                         final ServiceLocationListener<GeofencingResult> listener )
    {
        if ( listener != null )
        {
            publishEventTo( new GeofencingResult( 2, geofences ), Collections.singletonList( listener ) );
        }

        // Geofences leave the store only after a successful type-2 event, and only the rows stored
        // when it was asked for. On error the store is left unchanged.
        if ( rows != null )
        {
            geofenceStore.delete( rows );
        }
    }

    /**
     * A failed removal changes nothing in the store; only the request listener, if there is one,
     * hears of the failure.
     */
    private void notifyRemoveFailed( final ServiceLocationListener<GeofencingResult> listener )
    {
        if ( listener != null )
        {
            publishErrorTo( ServiceError.externalApiError(), Collections.singletonList( listener ) );
        }
    }

    /**
     * Builds a type-2 event whose handler either deletes the resolved rows or reports the failure.
     */
    private GeofenceEvent buildRemoveRequest( final Collection<InLocoGeofence> geofences,
                                              final ServiceLocationListener<GeofencingResult> listener )
    {
        // Row ids are resolved now, before publishing. With null geofences the result is null, so
        // a successful removal deletes nothing.
        final Collection<Long> rows = geofences != null ? geofenceStore.getRowIds( geofences ) : null;
        ServiceLocationListener<GeofenceResult> geofenceResultListener = new ServiceLocationListener<GeofenceResult>(
                new ServiceEventListener<GeofenceResult>( this )
                {
                    @Override
                    public void handleEvent( GeofenceResult result )
                    {
                        notifyGeofencesRemoved( geofences, rows, listener );
                    }

                    @Override
                    public void handleError( ServiceError error )
                    {
                        notifyRemoveFailed( listener );
                    }
                } );

        return new GeofenceEvent( 2, geofences, geofenceResultListener );
    }

    private void removeAllGeofences()
    {
        // Every stored geofence, whichever listener class it belongs to.
        Collection<InLocoGeofence> geofences = geofenceStore.getAll();
        removeGeofences( geofences, null );
    }

    private void onBroadcast( String name, Bundle extras )
    {
        // Only this single broadcast action is handled; all others are ignored.
        if ( "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW".equals( name ) )
        {
            GeofencingEvent event = buildEvent( name, extras );
            // Events that are missing, report an error or lack their location or geofences are
            // dropped without notifying anyone.
            if ( event != null && !event.hasError() && event.getTriggeringLocation() != null
                    && event.getTriggeringGeofences() != null )
            {
                onGeofenceEvent( event );
            }
        }
    }

    @VisibleForTesting
    boolean canGeofence()
    {
        // Checked on each add request. isGeofencingEnabled, by contrast, is checked only once, in
        // start.
        return GeofencingPermissions.canGeofence( AppContextHolder.getContext() );
    }

    @VisibleForTesting
    boolean isGeofencingEnabled()
    {
        // Only the fine location permission decides whether the controller reacts to any bus
        // event.
        return GeofencingPermissions.hasFineLocationPermission( AppContextHolder.getContext() );
    }

    @VisibleForTesting
    GeofencingEvent buildEvent( @NonNull String name, Bundle extras )
    {
        // The action and extras from the BroadcastEvent are wrapped back into an Intent so that
        // GeofenceManager.fromIntent can parse them.
        Intent intent = new Intent( name );
        intent.putExtras( extras );
        return GeofenceManager.fromIntent( intent );
    }

    /* Nested Classes */

    public static class Builder
    {
        private Context context;
        private EventBus settings;
        /**
         * Stays null unless setLocationFilter is called before build.
         */
        private LocationSettings locationFilter;

        public Builder( Context context, EventBus settings )
        {
            this.context = context;
            this.settings = settings;
        }

        public Builder setLocationFilter( LocationSettings filter )
        {
            this.locationFilter = filter;
            return this;
        }

        public GeofencingController build()
        {
            return new GeofencingController( this );
        }
    }
}
