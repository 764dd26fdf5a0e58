package com.nornera.android.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsRequestActivity;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.core.private_.QueuedRunnable;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.core.LocationInitializer;
import com.nornera.android.location.internal.CheckInEventFactory;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.CustomEventFactory;
import com.nornera.android.location.internal.LimitedModeEvent;
import com.nornera.android.location.internal.LocalizationListener;
import com.nornera.android.location.internal.LocalizationRefreshConfig;
import com.nornera.android.location.internal.VisitEvent;

import java.util.Map;

/**
 * The class providing the APIs introduced in the SDK for location-aware applications.
 */
@ApiAccess
public final class InLoco
{

    private static final LocationInitializer INITIALIZER = new LocationInitializer();

    /**
     * Only static entry points are offered, so the class cannot be instantiated.
     */
    private InLoco()
    {
    }

    /**
     * InLoco method to initialize the SDK.
     *
     * @param context  the application context
     * @param options  the options to configure the SDK
     */
    public static void init( @NonNull final Context context, InLocoOptions options )
    {
        // The application context is passed on rather than the caller's, so an Activity handed in
        // here is not what gets passed to initialization.
        INITIALIZER.initialize( context.getApplicationContext(), options );
    }

    /**
     * Set Location tracking enabled or disabled (on by default).
     * Enabling has no effect if the user has not given privacy consent.
     *
     * @param enabled the location tracking state
     */
    public static void setLocationTrackingEnabled( Context context, boolean enabled )
    {
        // Only enabling is refused without consent. Disabling always goes through, so tracking can
        // be turned off even before consent is given.
        if( enabled && !hasGivenPrivacyConsent( context ) )
        {
            DevLogger.i( "It is not possible to enable location tracking because the user has not given privacy consent" );
            // Returns before anything is stored or queued.
            return;
        }

        final InLocoOptions options = InLocoOptions.getInstance( context );

        // The flag is written here on the calling thread, before the queued block below is built.
        options.setLocationTrackingEnabled( enabled );

        // The block captures the application context rather than the caller's.
        final Context appContext = context.getApplicationContext();

        EventQueue.getInstance()
            .subscribeOn( ThreadProvider.getMainThread() )
            .then( new QueuedRunnable()
            {
                @Override
                public void run()
                {
                    INITIALIZER.initialize( appContext, InLocoOptions.getInstance( appContext ) );
                    ComponentAccessor.getVisitsConfig()
                        .setLocallyEnabled( options.isLocationTrackingEnabled() );
                    BackgroundConfigStore.getInstance( appContext )
                        .setConfig( InLocoOptions.getInstance( appContext ) );
                }
            } )
            .exceptionHandler( LocationConstants.MAIN )
            .execute();
    }

    /**
     * Give/revoke consent of privacy of the user.
     *
     * @param hasConsent the user privacy consent (true/false)
     */
    public static void givePrivacyConsent( Context context, boolean hasConsent )
    {
        // This is logging only. The stored consent is updated below in both cases.
        if( hasConsent )
        {
            DevLogger.i( "User has given privacy consent" );
        }
        else
        {
            DevLogger.i( "User has revoked privacy consent" );
        }

        final InLocoOptions options = InLocoOptions.getInstance( context );

        // The consent is stored before the block is built, so the checks inside the block see the
        // new value.
        options.givePrivacyConsent( hasConsent );

        final Context appContext = context.getApplicationContext();

        EventQueue.getInstance()
            .subscribeOn( ThreadProvider.getMainThread() )
            .then( new QueuedRunnable()
            {
                @Override
                public void run()
                {
                    INITIALIZER.initialize( appContext, InLocoOptions.getInstance( appContext ) );
                    Environment.getEventStream()
                        .publish( new LimitedModeEvent( !options.hasGivenPrivacyConsent() ) );

                    //Enabling location only if the user has given privacy consent with the location enabled.
                    if( hasGivenPrivacyConsent( appContext ) && isLocationTrackingEnabled( appContext ) )
                    {
                        DevLogger.i( "Enabling location tracking" );
                        ComponentAccessor.getVisitsConfig()
                            .setLocallyEnabled( true );
                    }
                    else
                    {
                        // Revoking consent while consent is required always ends here, whatever
                        // the stored tracking flag is.
                        DevLogger.i( "Disabling location tracking" );
                        ComponentAccessor.getVisitsConfig()
                            .setLocallyEnabled( false );
                    }
                    BackgroundConfigStore.getInstance( appContext )
                        .setConfig( InLocoOptions.getInstance( appContext ) );
                }
            } )
            .exceptionHandler( LocationConstants.MAIN )
            .execute();
    }

    /**
     * The user privacy consent flag.
     *
     * @return true if user has given privacy consent explicit opt-in or when opt-out by default.
     */
    @Deprecated
    public static boolean hasGivenPrivacyConsent( Context context )
    {
        // This is true when consent is not required, even if no consent was ever given.
        return InLocoOptions.getInstance( context )
            .hasGivenPrivacyConsent();
    }

    /**
     * Checks if SDK is waiting for user privacy consent.
     *
     * @return true if SDK is waiting for privacy consent.
     */
    public static boolean isWaitingUserPrivacyConsent( Context context )
    {
        return InLocoOptions.getInstance( context )
            .isWaitingUserPrivacyConsent();
    }

    /**
     * It's the status of location tracking (see
     * {@link InLocoOptions#setLocationTrackingEnabled(boolean)}).
     *
     * @return the location tracking status (true/false).
     */
    @Deprecated
    public static boolean isLocationTrackingEnabled( Context context )
    {
        return InLocoOptions.getInstance( context )
            .isLocationTrackingEnabled();
    }

    public static void requestLocationPermission( Activity activity, boolean askIfDenied )
    {
        INITIALIZER.initialize( activity.getApplicationContext(), InLocoOptions.getInstance( activity ) );
        PermissionsRequestActivity
            .request( activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                      askIfDenied, null );
    }

    public static void requestCoarseLocationPermission( Activity activity, boolean askIfDenied )
    {
        INITIALIZER.initialize( activity.getApplicationContext(), InLocoOptions.getInstance( activity ) );
        PermissionsRequestActivity
            .request( activity, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, askIfDenied, null );
    }

    /**
     * Ask the user for permissions after SDK is initialized.
     *
     * @param activity    an activity reference i.e "this"
     * @param permissions the permissions to be requested
     * @param askIfDenied whether permissions already denied should be asked for again
     * @param listener    called when user respond to permission request
     */
    public static void requestPermissions( Activity activity, String[] permissions, boolean askIfDenied,
                                           PermissionsListener listener )
    {
        // The activity itself is passed here, whereas the two methods above pass its application
        // context.
        INITIALIZER.initialize( activity, InLocoOptions.getInstance( activity ) );
        PermissionsRequestActivity
            .request( activity, permissions, askIfDenied, listener );
    }

    /**
     * Method to add an event together with the current location, if available.
     *
     * @param eventName the event name that you want to track.
     */
    public static void trackLocalizedEvent( Context context, final String eventName )
    {
        // No details are attached; null is passed as the details map.
        trackLocalizedEvent( context, eventName, null );
    }

    /**
     * Method to add an event together with the current location, if available.
     *
     * @param eventName    the event name that you want to track.
     * @param eventDetails the details of the event.
     */
    public static void trackLocalizedEvent( Context context, final String eventName,
                                            final Map<String, String> eventDetails )
    {
        try
        {
            // Any Throwable from validation or from building and starting the chain is caught
            // below and only logged. The caller never receives an exception, and nothing is queued
            // when eventName is null.
            Validator.notNull( eventName, "eventName" );

            final Context appContext = context.getApplicationContext();

            EventQueue.getInstance()
                .subscribeOn( ThreadProvider.getMainThread() )
                .then( new QueuedRunnable()
                {
                    @Override
                    public void run()
                    {
                        INITIALIZER.initialize( appContext, InLocoOptions.getInstance( appContext ) );

                        LocalizationRefreshConfig refreshConfig = ComponentAccessor.getAppConfig()
                            .getLocalizationRefreshConfig();

                        // If no refresh config exists, the default custom event refresh interval
                        // is used as the maximum age instead.
                        long maxAge = refreshConfig != null ? refreshConfig.getCustomEventLocationRefreshInterval()
                            : LocalizationRefreshConfig.DEFAULT_CUSTOM_EVENT_LOCATION_REFRESH_INTERVAL;
                        ComponentAccessor.getLocalizationRequester()
                            .requestLocalization( "event", new LocalizationListener()
                            {
                                @Override
                                public void onLocalized( VisitEvent location )
                                {
                                    ComponentAccessor.getEventRegistrar()
                                        .submit( new CustomEventFactory( eventName, eventDetails, location ) );

                                    DevLogger.i( "Event logged successfully: " + eventName + " " + eventDetails );
                                }

                                @Override
                                public void onFailed()
                                {
                                    // The event is still recorded when no location is available;
                                    // only the location is left out.
                                    ComponentAccessor.getEventRegistrar()
                                        .submit( new CustomEventFactory( eventName, eventDetails, null ) );

                                    DevLogger.w( "Event logged without location: " + eventName + " " + eventDetails );
                                }
                            }, maxAge );
                    }
                } )
                .exceptionHandler( LocationConstants.EVENTS_PRODUCER )
                .execute();
        }
        catch( Throwable e )
        {
            DevLogger.w( "Could not track event " + eventName, e );
        }
    }

    /**
     * Method to add an event.
     *
     * @param eventName   the event name that you want to track.
     */
    public static void trackEvent( Context context, final String eventName )
    {
        trackEvent( context, eventName, null );
    }

    /**
     * Method to add an event.
     *
     * @param eventName    the event name that you want to track.
     * @param eventDetails the details of the event.
     */
    public static void trackEvent( Context context, final String eventName, final Map<String, String> eventDetails )
    {
        try
        {
            Validator.notNull( eventName, "eventName" );

            final Context appContext = context.getApplicationContext();

            EventQueue.getInstance()
                .subscribeOn( ThreadProvider.getMainThread() )
                .then( new QueuedRunnable()
                {
                    @Override
                    public void run()
                    {
                        INITIALIZER.initialize( appContext, InLocoOptions.getInstance( appContext ) );

                        // Plain events never carry a location; null is always passed.
                        ComponentAccessor.getEventRegistrar()
                            .submit( new CustomEventFactory( eventName, eventDetails, null ) );
                    }
                } )
                .onSuccess( new QueuedRunnable()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        // The success message is logged from its own block, separate from the
                        // recording block.
                        DevLogger.i( "Event logged successfully: " + eventName + " " + eventDetails );
                    }
                } )
                .exceptionHandler( LocationConstants.EVENTS_PRODUCER )
                .execute();
        }
        catch( Throwable e )
        {
            DevLogger.w( "Could not track event " + eventName, e );
        }
    }

    /**
     * Send information about a check-in made by the user.
     *
     * @param context the application context,
     * @param inLocoCheckIn the information about the check-in,
     */
    public static void registerCheckIn( Context context, final InLocoCheckIn inLocoCheckIn )
    {
        try
        {
            // A null check-in is caught below and logged, so nothing is queued and the caller sees
            // no exception.
            Validator.notNull(inLocoCheckIn, "checkIn");

            final Context appContext = context.getApplicationContext();

            EventQueue.getInstance()
                .subscribeOn(ThreadProvider.getMainThread())
                .then(new QueuedRunnable() {
                    @Override
                    public void run() {
                        INITIALIZER.initialize(appContext, InLocoOptions.getInstance(appContext));
                        // The check-in object is passed as is, including the caller's extras map.
                        ComponentAccessor.getEventRegistrar().submit(new CheckInEventFactory(inLocoCheckIn));
                    }
                })
                .exceptionHandler(LocationConstants.EVENTS_PRODUCER)
                .execute();
        }
        catch (Throwable e) {
            DevLogger.w("Could not register check-in", e);
        }
    }
}
