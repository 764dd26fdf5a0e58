/*
 * Answers localization requests either from a cached last visit or by forcing a new localization
 * and waiting for the next visit update. Requests, VisitUpdateEvents and the timer's expiry are
 * dispatched under logTag, and they share pendingRequests, lastLocation, timeout and
 * timeoutScheduled. subscribe must be called before any update can reach onLocationUpdate. A
 * request that can't be answered from the cache is queued. The first queued request starts one
 * countdown and forces a localization. The next non-departure visit, or the countdown's expiry,
 * then answers every queued request at once. Listener callbacks are always queued onto the SDK
 * thread through EventQueue.
 */
package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.ListenerRegistry;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.QueuedRunnable;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.core.util.CountdownTimer;
import com.nornera.android.core.util.TimerCallback;
import com.nornera.android.core.util.TimerFactory;
import com.nornera.android.location.LocationController;
import com.nornera.android.location.core.LocationConstants;

public class LocalizationRequestHandler implements LocalizationRequester
{

    @VisibleForTesting
    static final String logTag = LocalizationRequester.class.getSimpleName();

    private EventBus eventBus;
    private LocationController executor;
    private Clock clock;
    private AppConfig settings;

    /**
     * subscribe registers this registry, which forwards each update's visit to onLocationUpdate.
     */
    @VisibleForTesting
    ListenerRegistry<VisitUpdateEvent> subscriber;
    /**
     * Requests waiting for the next visit or the timeout; it is emptied whenever either one
     * answers them.
     */
    @VisibleForTesting
    List<LocalizationListenerMetadata> pendingRequests;
    /**
     * Newest non-departure visit seen so far, by event timestamp. It is null until the first one
     * arrives and is never cleared.
     */
    @VisibleForTesting
    VisitEvent lastLocation;
    /**
     * Set when a waiting round starts and cleared when a visit or the timeout ends it. While it is
     * set, further requests join the round without starting a second timer or a second forced
     * localization.
     */
    @VisibleForTesting
    boolean timeoutScheduled;

    /**
     * Countdown for the latest round. The reference is kept after the round ends, so cancel may be
     * called on a timer that has already finished.
     */
    private CountdownTimer timeout;
    private TimerFactory timerFactory;


    private LocalizationRequestHandler( Builder builder )
    {
        eventBus = builder.eventBus;
        executor = builder.executor;
        clock = builder.clock;
        settings = builder.settings;
        // Only timerFactory gets a default. A missing eventBus, clock or settings goes unnoticed
        // until the field is first used.
        timerFactory = ( ( builder.timerFactory != null ) ? builder.timerFactory : new TimerFactory() );

        pendingRequests = new ArrayList<>();

        subscriber = new ListenerRegistry<>( LocationConstants.LOCATION, logTag, new Listener<VisitUpdateEvent>()
        {
            @Override
            public void onEvent( VisitUpdateEvent event )
            {
                onLocationUpdate( event.getVisit() );
            }
        } );
    }


    @Override
    public void subscribe()
    {
        eventBus.subscribe( VisitUpdateEvent.class, subscriber );
    }


    @Override
    public void requestLocalization( final String uuid, final LocalizationListener listener, final long maxAge )
    {
        // All request handling runs on the thread of the log tag, where visit updates arrive too.
        eventBus.execute( logTag, LocationConstants.LOCATION, new Runnable()
        {
            @Override
            public void run()
            {
                // The request time is read when the queued runnable runs on the bus, not when
                // requestLocalization is called.
                LocalizationListenerMetadata metadata = new LocalizationListenerMetadata( listener, maxAge, clock.currentTimeMillis() );

                if ( isWithinMaxAge( metadata, lastLocation ) )
                {
                    // A cached answer never touches pendingRequests or the timer. The listener
                    // receives lastLocation as it is when the queued task runs.
                    EventQueue.getInstance()
                            .subscribeOn( ThreadProvider.getSdkThread() )
                            .then( new QueuedRunnable()
                            {
                                public void run()
                                {
                                    LocalizationListener listener = metadata.getListener();
                                    if ( listener != null ) { listener.onLocalized( lastLocation ); }
                                }
                            } )
                            .execute();
                } else if ( getLocalizationTimeout() <= 0 )
                {
                    // A non-positive localization timeout makes the request fail at once instead
                    // of waiting.
                    EventQueue.getInstance()
                            .subscribeOn( ThreadProvider.getSdkThread() )
                            .then( new QueuedRunnable()
                            {
                                public void run()
                                {
                                    LocalizationListener listener = metadata.getListener();
                                    if ( listener != null ) { listener.onFailed(); }
                                }
                            } )
                            .execute();
                } else
                {
                    // Queued requests share one round. Only the first request of a round has its
                    // uuid passed to forceLocalization.
                    pendingRequests.add( metadata );
                    startTimeout( uuid );
                }
            }
        } );
    }


    /**
     * Uses the absolute gap, so a visit stamped after the request also counts. For example, with a
     * request at 10000 and a visit at 4000 the gap is 6000: maxAge 5000 fails and the request
     * waits, while maxAge 6000 answers it from the cache. With no visit yet, or a negative maxAge,
     * the check always fails.
     */
    private boolean isWithinMaxAge( LocalizationListenerMetadata metadata, VisitEvent visit )
    {
        return visit != null
                && metadata != null
                && Math.abs( metadata.getRequestTimestamp() - visit.getEventTimestamp() ) <= metadata.getMaxAge();
    }


    private void startTimeout( String uuid )
    {
        // Each new round creates a fresh timer on the logTag scheduler, starts it with the
        // configured timeout, marks the round as running, and only then forces a localization.
        if ( !timeoutScheduled )
        {
            TimerCallback callback = new TimerCallback()
            {
                @Override
                public void onTimeout()
                {
                    LocalizationRequestHandler.this.onTimeout();
                }
            };

            timeout = this.timerFactory.create( eventBus.getScheduler( logTag ), callback );
            timeout.start( getLocalizationTimeout() );
            timeoutScheduled = true;
            executor.forceLocalization( uuid );
        }
    }


    private void onLocationUpdate( VisitEvent visit )
    {
        // Departure visits are ignored entirely. They don't update lastLocation, don't stop the
        // timer and don't answer pending requests.
        if ( !"departure".equals( visit.getEventType() ) )
        {
            if ( timeout != null ) { timeout.cancel(); }

            if ( lastLocation == null )
            {
                lastLocation = visit;
            } else
            {
                // Keeps the later visit by event timestamp, and a tie goes to the new one. An
                // older visit that arrives late never replaces a newer one.
                lastLocation = ( visit.getEventTimestamp() >= lastLocation.getEventTimestamp() ) ? visit : lastLocation;
            }

            // Every pending request gets this visit whatever its own maxAge.
            for ( final LocalizationListenerMetadata metadata : pendingRequests )
            {
                EventQueue.getInstance()
                        .subscribeOn( ThreadProvider.getSdkThread() )
                        .then( new QueuedRunnable()
                        {
                            public void run()
                            {
                                LocalizationListener listener = metadata.getListener();
                                if ( listener != null ) { listener.onLocalized( lastLocation ); }
                            }
                        } )
                        .execute();
            }
            pendingRequests.clear();
            // Ends the round, so the next request that misses the cache starts a new timer and
            // forces a new localization.
            timeoutScheduled = false;
        }
    }


    /**
     * Fails every request still pending when the countdown fires. lastLocation is left unchanged,
     * and the round is ended so a later request can start a new one.
     */
    private void onTimeout()
    {
        if ( timeout != null ) { timeout.cancel(); }

        for ( final LocalizationListenerMetadata metadata : pendingRequests )
        {
            EventQueue.getInstance()
                    .subscribeOn( ThreadProvider.getSdkThread() )
                    .then( new QueuedRunnable()
                    {
                        public void run()
                        {
                            LocalizationListener listener = metadata.getListener();
                            if ( listener != null ) { listener.onFailed(); }
                        }
                    } ).execute();
        }
        pendingRequests.clear();
        timeoutScheduled = false;
    }


    private long getLocalizationTimeout()
    {
        // Read again on every call, so a changed refresh config applies to the next request and to
        // the next timer start.
        return ( ( settings.getLocalizationRefreshConfig() != null ) ? settings.getLocalizationRefreshConfig().getLocalizationTimeout() : LocalizationRefreshConfig.DEFAULT_LOCALIZATION_TIMEOUT );
    }


    /**
     * Collects collaborators for the private constructor; no setter validates its argument.
     */
    public static class Builder
    {
        private EventBus eventBus;
        private LocationController executor;
        private Clock clock;
        private AppConfig settings;
        private TimerFactory timerFactory;

        public Builder setEventBus( EventBus eventBus )
        {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setExecutor( LocationController executor )
        {
            this.executor = executor;
            return this;
        }

        public Builder setClock( Clock clock )
        {
            this.clock = clock;
            return this;
        }

        public Builder setTimerFactory( TimerFactory timerFactory )
        {
            this.timerFactory = timerFactory;
            return this;
        }

        public Builder setSettings( AppConfig settings )
        {
            this.settings = settings;
            return this;
        }

        public LocalizationRequestHandler build()
        {
            return new LocalizationRequestHandler( this );
        }
    }
}
