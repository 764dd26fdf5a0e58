/*
 * Keeps the device's limited mode in step with whether its current position lies in an allowed
 * country. After start it listens for GPS scan events, and on resume with no fix held it asks for
 * a scan. It takes the first fix it gets, reverse-geocodes it on a background thread, and checks
 * the country code against the allowed countries from countryConfig. A changed outcome is
 * persisted in LimitedModeStore, published as a LimitedModeEvent and pushed to the background
 * config store and countryConfig. pendingRequests and currentCoordinates together decide when the
 * controller may stop, so lookups still running at a stop still get applied.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.BackgroundTask;
import com.nornera.android.core.private_.ErrorListener;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.ResultListener;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.location.VisitService;
import com.nornera.android.location.models.SerializableAddress;

import java.util.concurrent.atomic.AtomicInteger;

public class CountryLimitController extends LifecycleComponent
{
    private static final String TAG = LogTags.forClass(CountryLimitController.class);

    /**
     * Receives GPS scan events and scan replies; forwards each fix to handleCoordinates and
     * ignores errors.
     */
    @VisibleForTesting
    ServiceLocationListener<GpsScanEvent> locationSubscription;

    @VisibleForTesting
    LimitedModeStore limitedMode;

    /**
     * True unless limited mode is on; loaded from persistence in start and changed only by
     * applyCountryFilter.
     */
    @VisibleForTesting
    boolean inAllowedCountry;

    /**
     * First fix taken since the last clear; while it is non-null, further fixes are ignored and
     * onResume requests no new scan.
     */
    @VisibleForTesting
    LocationFix currentCoordinates;

    /**
     * Lookups started and not yet finished; geocode increments it and onGeocodeFinished decrements
     * it. It is atomic because the error path decrements it directly rather than through
     * runWhenActive.
     */
    private AtomicInteger pendingRequests;

    private VisitService geocoder;

    private ConsentManager countryConfig;

    private CountryLimitController(Builder builder)
    {
        super(builder.eventBus);

        // Initialized here so that applyCountryFilter can later fetch the context for the
        // background config store.
        AppContextHolder.initialize(builder.context);

        this.pendingRequests = new AtomicInteger();
        this.limitedMode = new LimitedModeStore(builder.context);
        this.geocoder = builder.geocoder;
        this.countryConfig = builder.countryConfig;
        locationSubscription = new ServiceLocationListener<>(new GpsScanHandler(this)
        {
            @Override
            public void onGpsScanEvent(GpsScanEvent locationEvent)
            {
                handleCoordinates(locationEvent.getGpsFix());
            }

            @Override
            public void onResult(ServiceError error)
            {
            }
        });
    }

    @Override
    public void start()
    {
        super.start();
        eventBus.subscribe(GpsScanEvent.class, locationSubscription);

        // load the limited mode from persistence
        inAllowedCountry = !limitedMode.isLimitedModeEnabled();
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
        eventBus.unsubscribe(GpsScanEvent.class, locationSubscription);
        // With lookups still in flight, stopping is left to onGeocodeFinished when the last one finishes,
        // and the fix is kept until then so that their results still apply.
        if (pendingRequests.get() == 0)
        {
            currentCoordinates = null;
            stop();
        }
    }

    @Override
    public void onFinish()
    {

    }

    private void onGeocodeFinished()
    {
        // Only the decrement that reaches zero schedules the stop check. For example, with two
        // lookups in flight, the first to finish takes the count to 1 and does nothing.
        if (pendingRequests.decrementAndGet() == 0)
        {
            runWhenActive(new Runnable()
            {
                @Override
                public void run()
                {
                    // Stops only if the controller is already stopped. While it is still running
                    // the fix is kept, so onResume requests no new scan and later fixes stay
                    // ignored.
                    if (isStopped())
                    {
                        currentCoordinates = null;
                        stop();
                    }
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        // A scan is requested only when no fix is held; the request carries locationSubscription
        // so that the reply reaches handleCoordinates.
        if (currentCoordinates == null)
        {
            publishEvent(GpsScanRequest.create(locationSubscription));
        }
    }

    private void handleCoordinates(LocationFix coordinates)
    {
        // Null fixes are dropped, and a fix is taken only while none is held, so at most one
        // lookup starts per held fix.
        if (coordinates != null && currentCoordinates == null)
        {
            currentCoordinates = coordinates;
            geocode(currentCoordinates);
        }
    }

    private void geocode(@NonNull final LocationFix coordinates)
    {
        // Counted before the task is queued, so a stop that comes in between sees the lookup as
        // pending.
        pendingRequests.incrementAndGet();
        EventQueue.getInstance()
                .subscribeOn(ThreadProvider.getBackground())
                .then(new BackgroundTask<SerializableAddress>()
                {
                    @Override
                    public SerializableAddress compute()
                    {
                        // Runs on ThreadProvider.getBackground(); if this returns a null address,
                        // applyCountryFilter skips it.
                        return geocoder.getAddress(coordinates.getLatitude(),
                                coordinates.getLongitude());
                    }
                })
                .onResult(new ResultListener<SerializableAddress>()
                {
                    @Override
                    public void onResult(SerializableAddress address)
                    {
                        // The lookup counts as finished on this controller's thread, after the
                        // filter, so that a stop in between cannot drop the result.
                        applyCountryFilter(address);
                        runWhenActive(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onGeocodeFinished();
                            }
                        });
                    }
                })
                .onError(new ErrorListener()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        // The error path decrements the count directly, then reports the throwable
                        // through uncaughtException with the current thread.
                        onGeocodeFinished();
                        uncaughtException(Thread.currentThread(), throwable);
                    }
                })
                .execute();
    }

    private void applyCountryFilter(final SerializableAddress address)
    {
        runWhenActive(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped if the coordinates were cleared by a stop in the meantime, or if no
                // address was found.
                if (currentCoordinates != null && address != null)
                {
                    // Membership test on the country code; a code that is not in the allowed set
                    // counts as not allowed.
                    boolean allowed = countryConfig
                            .getAllowedCountries().contains(
                                    address.getCountryCode());

                    // Acts only on a change. A stored limited flag of false gives inAllowedCountry
                    // true from start. An address outside the list then makes allowed false, so
                    // limited mode true is persisted, a LimitedModeEvent(true) is published and
                    // both config stores are told false. The same outcome arriving again does
                    // nothing.
                    if (allowed != inAllowedCountry)
                    {
                        inAllowedCountry = allowed;

                        // update persistence
                        limitedMode.setLimitedModeEnabled(
                                !inAllowedCountry);

                        // publish the limited mode change
                        LimitedModeEvent limitedModeEvent = new LimitedModeEvent(
                                !inAllowedCountry);
                        publishEvent(limitedModeEvent);

                        BackgroundConfigStore configStore =
                                BackgroundConfigStore.getInstance(
                                        AppContextHolder.getContext());

                        // update config store
                        configStore.setInAllowedCountry(inAllowedCountry);

                        countryConfig.setInAllowedCountry(inAllowedCountry);
                    }
                }
            }
        });
    }

    public static class Builder
    {
        private Context context;
        private EventBus eventBus;
        private VisitService geocoder;
        private ConsentManager countryConfig;

        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setGeocoder(VisitService geocoder)
        {
            this.geocoder = geocoder;
            return this;
        }

        public Builder setCountryConfig(ConsentManager countryConfig)
        {
            this.countryConfig = countryConfig;
            return this;
        }

        /**
         * build does not check geocoder or countryConfig; both are used unguarded once a fix is
         * geocoded.
         */
        public CountryLimitController build()
        {
            return new CountryLimitController(this);
        }
    }
}
