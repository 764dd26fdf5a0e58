package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

/**
 * InLoco options define parameters and flags that configure the behavior of the SDK.
 * <p>
 * This class is used to configure the SDK when calling methods like InLoco#init. The options provide ways to
 * enable/disable location tracking and debug logs.
 * </p>
 * <table>
 * <tbody>
 *      <tr ><th style="text-align:left;background-color:lightgrey" colspan="2">InLoco Options</th></tr>
 *      <tr><td width="40%">Option</td><td>Description</td></tr>
 *      <tr><td>Development devices</td><td>The list of development devices of the SDK. Use the method InLocoOptions#setDevelopmentDevices(String...) to set development devices.</td></tr>
 *      <tr><td>Logging</td><td>Turn on logging of SDK services and components. Use InLocoOptions#setLogEnabled(boolean) to enable logging.</td></tr>
 *      <tr><td>Wake up</td><td>Allow SDK to wake up in the background. Use InLocoOptions#setBackgroundWakeupEnabled(boolean) to enable
 *      background wake up.</td></tr>
 *      <tr><td>Location tracking</td><td>Enable location tracking. Use
 *      InLocoOptions#setLocationTrackingEnabled(boolean) to enable location tracking.</td></tr>
 *      <tr><td>Foreground service</td><td>Indicates if the service will run in the foreground.
 *      Use InLocoOptions#setForegroundServiceEnabled(boolean) to enable the foreground service.</td></tr>
 * </tbody>
 * </table>
 */
@SuppressLint("CommitPrefEdits")
@ApiAccess
public final class InLocoOptions
{

    /**
     * The class's fully qualified name is both the preferences name and the prefix of every key.
     * Moving or renaming the class changes all of them, and values stored earlier are no longer
     * read.
     */
    private static final String PREFS_NAME = InLocoOptions.class.getName();
    private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";
    /**
     * This key is a literal string with another class's name. Changing it stops getLocationKey
     * from finding values stored under that name.
     */
    private static final String PREFS_ADS_KEY = "com.nornera.android.ads.NorneRaOptions#ADS_KEY";
    private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";
    private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";
    private static final String PREFS_GENERAL_CACHE_SIZE = PREFS_NAME + "#GENERAL_CACHE_SIZE";
    private static final String PREFS_FILES_CACHE_SIZE = PREFS_NAME + "#FILES_CACHE_SIZE";
    private static final String PREFS_LOCATION_TRACKING_ENABLED = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";
    private static final String PREFS_SCREEN_TRACKING_ENABLED = PREFS_NAME + "#SCREEN_TRACKING_ENABLED";
    private static final String PREFS_USER_PRIVACY_CONSENT_GIVEN = PREFS_NAME + "#USER_PRIVACY_CONSENT_GIVEN";
    private static final String PREFS_REQUIRES_USER_PRIVACY_CONSENT = PREFS_NAME + "#REQUIRES_USER_PRIVACY_CONSENT";
    private static final String PREFS_FOREGROUND_SERVICE_ENABLED = PREFS_NAME + "#FOREGROUND_SERVICE_ENABLED";
    private static final String PREFS_BACKGROUND_WAKEUP_ENABLED = PREFS_NAME + "#BACKGROUND_WAKEUP_ENABLED";

    /**
     * Computed in int and widened: 10*1024*1024 = 10,485,760 and 50*1024*1024 = 52,428,800, both
     * within int range.
     */
    private static final long GENERAL_CACHE_SIZE_DEFAULT = 10*1024*1024; // 10mb
    private static final long FILES_CACHE_SIZE_DEFAULT = 50*1024*1024; // 50mb

    /**
     * One shared instance. The context passed to later getInstance calls is ignored once it
     * exists.
     */
    private static InLocoOptions sInstance;
    private final Context mContext;


    public static synchronized InLocoOptions newInstance( Context context )
    {
        // This clears every stored option and replaces the singleton. Older references still read
        // the same preferences because storage is looked up statically by name.
        sInstance = new InLocoOptions( context, true );
        return sInstance;
    }

    public static synchronized InLocoOptions getInstance( Context context )
    {
        // Created lazily without clearing. Synchronization keeps two threads from each creating an
        // instance.
        if( sInstance == null )
        {
            sInstance = new InLocoOptions( context, false );
        }

        return sInstance;
    }

    private InLocoOptions( Context context, boolean resetOptions )
    {
        // The application context is kept because this object can live as long as the static
        // field.
        mContext = context.getApplicationContext();

        if( resetOptions )
        {
            clear();
        }
    }

    /**
     * Clear all options to defaults.
     */
    public void clear()
    {
        // After clearing, every getter returns its default value.
        getPrefsEntry( mContext ).clear();
    }

    /**
     * Get the production key used in the SDK, falling back to the ads key if none is set.
     *
     * @return the production key
     */
    public String getLocationKey()
    {
        String key = getPrefsEntry( mContext ).get( PREFS_LOCATION_KEY, (String)null );
        // The location key takes precedence. The ads key is read only when no location key is
        // found.
        return key != null ? key : getPrefsEntry( mContext ).get( PREFS_ADS_KEY, (String)null );
    }

    /**
     * Sets the production key
     *
     * @param locationProductionKey the production key
     */
    public void setLocationKey( String locationProductionKey )
    {
        getPrefsEntry( mContext ).put( PREFS_LOCATION_KEY, locationProductionKey ).commit();
    }

    /**
     * Set the general cache maximum size in bytes.
     * The default value is 10 MB.
     *
     * @param cacheSize the cache size in bytes
     */
    public void setGeneralCacheSize( long cacheSize )
    {
        getPrefsEntry( mContext ).put( PREFS_GENERAL_CACHE_SIZE, cacheSize ).commit();
    }

    /**
     * Get the general cache size in bytes.
     * The default value is 10 MB.
     * @return the cache size in bytes
     */
    public long getGeneralCacheSize()
    {
        return getPrefsEntry( mContext ).get( PREFS_GENERAL_CACHE_SIZE, GENERAL_CACHE_SIZE_DEFAULT );
    }

    /**
     * Set file cache maximum size in bytes.
     * The default value is 50 MB.
     * @param cacheSize the cache size in bytes
     */
    public void setFilesCacheSize( long cacheSize )
    {
        getPrefsEntry( mContext ).put( PREFS_FILES_CACHE_SIZE, cacheSize ).commit();
    }

    /**
     * Get file cache maximum size in bytes.
     * The default value is 50 MB.
     * @return the cache size in bytes
     */
    public long getFilesCacheSize()
    {
        return getPrefsEntry( mContext ).get( PREFS_FILES_CACHE_SIZE, FILES_CACHE_SIZE_DEFAULT );
    }

    /**
     * This is used to enable/disable log output. Logs are enabled by default.
     *
     * @param logEnabled true to enable logs
     */
    public void setLogEnabled( boolean logEnabled )
    {
        getPrefsEntry( mContext ).put( PREFS_LOGS_ENABLED, logEnabled ).commit();
    }

    /**
     * Get if logs of the SDK are enabled. Logs are enabled by default.
     *
     * @return true if the SDK logs are enabled
     */
    public boolean isLogEnabled()
    {
        return getPrefsEntry( mContext ).get( PREFS_LOGS_ENABLED, true );
    }

    /**
     * Sets whether the Location service will run in the foreground.
     * Default value is true.
     *
     * @param enabled true if should run in the foreground and false otherwise.
     */
    public void setForegroundServiceEnabled( boolean enabled )
    {
        getPrefsEntry( mContext ).put( PREFS_FOREGROUND_SERVICE_ENABLED, enabled ).commit();
    }

    /**
     * Get whether the service will run in the foreground. See
     * {@link #setForegroundServiceEnabled(boolean)} for more details.
     * @return true if service runs in the foreground.
     */
    public boolean isForegroundServiceEnabled()
    {
        return getPrefsEntry( mContext ).get( PREFS_FOREGROUND_SERVICE_ENABLED, true );
    }

    /**
     * Sets whether the SDK may start services on the background.
     * Default value is true.
     *
     * @param enabled true to allow background wakeup
     */
    public void setBackgroundWakeupEnabled( boolean enabled )
    {
        getPrefsEntry( mContext ).put( PREFS_BACKGROUND_WAKEUP_ENABLED, enabled ).commit();
    }

    /**
     * Returns whether the SDK may start services on the background or not.
     *
     * @return whether the SDK is allowed to run services in the background or not.
     */
    public boolean isBackgroundWakeupEnabled()
    {
        return getPrefsEntry( mContext ).get( PREFS_BACKGROUND_WAKEUP_ENABLED, true );
    }

    /**
     * Enables or disables the location tracking feature. Location tracking is enabled
     * by default.
     * <p>
     * The SDK will not track location if the user privacy consent required and not yet given.
     *
     * @param enabled location tracking state
     */
    public void setLocationTrackingEnabled( boolean enabled )
    {
        if( enabled && !hasGivenPrivacyConsent() )
        {
            // This only logs; the requested value is still stored below. The getter applies
            // consent at read time, so a stored true takes effect once consent is given.
            DevLogger.i( "It is not possible to enable location tracking because the user has not given privacy consent" );
        }

        getPrefsEntry( mContext ).put( PREFS_LOCATION_TRACKING_ENABLED, enabled ).commit();
    }

    /**
     * Returns if the location tracking feature is enabled. For more details see
     * {@link #setLocationTrackingEnabled(boolean)}.
     * <p>
     * If the user privacy consent is required and not yet given, the method
     * returns false.
     *
     * @return the location tracking status (true/false)
     */
    public boolean isLocationTrackingEnabled()
    {
        // Defaults to true. Example: stored true, consent required and not given returns false.
        return getPrefsEntry( mContext ).get( PREFS_LOCATION_TRACKING_ENABLED, true ) && hasGivenPrivacyConsent();
    }

    /**
     * Enables or disables the screen tracking feature. This is disabled by default.
     *
     * @param enabled screen tracking state
     */
    public void setScreenTrackingEnabled( boolean enabled )
    {
        getPrefsEntry( mContext ).put( PREFS_SCREEN_TRACKING_ENABLED, enabled ).commit();
    }

    /**
     * Returns if the screen tracking feature is enabled. For more details see
     * {@link #setScreenTrackingEnabled(boolean)}.
     *
     * @return the screen monitoring status (true/false)
     */
    public boolean isScreenTrackingEnabled()
    {
        return getPrefsEntry( mContext ).get( PREFS_SCREEN_TRACKING_ENABLED, false );
    }

    /**
     * Get if requires the user privacy consent.
     *
     * @return true if user privacy consent is required.
     */
    public boolean isUserPrivacyConsentRequired()
    {
        // Defaults to false, so unless this is set, hasGivenPrivacyConsent is always true.
        return getPrefsEntry( mContext ).get( PREFS_REQUIRES_USER_PRIVACY_CONSENT, false );
    }

    /**
     * Set if requires the user privacy consent.
     *
     * @param requiresUserPrivacyConsent is required to check the user privacy consent?
     */
    public void setRequiresUserPrivacyConsent( boolean requiresUserPrivacyConsent )
    {
        getPrefsEntry( mContext ).put( PREFS_REQUIRES_USER_PRIVACY_CONSENT, requiresUserPrivacyConsent ).commit();
    }

    /**
     * Stores whether the user has given privacy consent.
     *
     * @param privacyAgreed does the user privacy agrees with SDK terms?
     */
    public void givePrivacyConsent( boolean privacyAgreed )
    {
        getPrefsEntry( mContext ).put( PREFS_USER_PRIVACY_CONSENT_GIVEN, privacyAgreed ).commit();
    }

    /**
     * Returns if the user agreed to provide data to SDK or not. For more details see
     * {@link #givePrivacyConsent ( boolean )} .
     * <p>
     * If the user privacy consent is required and not yet given, the method
     * returns false. <br/>
     * If the user privacy consent is not required, the method always return true.
     * </p>
     *
     * @return the user privacy agreement status (true/false)
     */
    public boolean hasGivenPrivacyConsent()
    {
        // With consent required and no consent stored, the result is false. With consent not
        // required, it is true whatever was stored.
        return getPrefsEntry( mContext ).get( PREFS_USER_PRIVACY_CONSENT_GIVEN, false ) || !isUserPrivacyConsentRequired();
    }

    /**
     * Returns if the SDK is waiting for user privacy consent.
     *
     * @return true is SDK is waiting for user privacy consent.
     */
    public boolean isWaitingUserPrivacyConsent()
    {
        return !getPrefsEntry( mContext ).contains( PREFS_USER_PRIVACY_CONSENT_GIVEN ) && isUserPrivacyConsentRequired();
    }

    /**
     * Is the SDK running in a development environment?
     *
     * @return true if SDK is working for development
     */
    public boolean isDevelopmentEnvironment()
    {
        return getPrefsEntry( mContext ).get( PREFS_DEVELOPMENT_ENABLED, false );
    }

    /**
     * Set the development devices. The environment is marked as development if this device is in the list.
     *
     * @param developmentDevices the device identifiers following the algorithm of
     *                           {@link Device#getDevelopmentDeviceId(android.content.Context)}
     */
    public void setDevelopmentDevices( String... developmentDevices )
    {
        // Each call overwrites the previous result. Calling with no arguments or null stores
        // false.
        boolean isDevelopment = false;

        // The match is computed once, here, against the current device id, and only the boolean is
        // stored.
        String developmentDeviceId = Device.getDevelopmentDeviceId( mContext );

        if( !Validator.isNullOrEmpty( developmentDeviceId ) && developmentDevices != null )
        {
            for( String developmentDevice : developmentDevices )
            {
                // Exact, case-sensitive comparison. Null entries in the array never match.
                if( developmentDeviceId.equals( developmentDevice ) )
                {
                    isDevelopment = true;
                    break;
                }
            }
        }

        getPrefsEntry( mContext ).put( PREFS_DEVELOPMENT_ENABLED, isDevelopment ).commit();
    }

    /**
     * Static so that reset can reach storage without an instance.
     */
    private static PreferencesHelper.Storage getPrefsEntry( Context context )
    {
        return PreferencesHelper.getInstance( context ).getStorage( PREFS_NAME );
    }

    public static void reset( Context context )
    {
        getPrefsEntry( context ).clear();
        // The next getInstance creates a fresh, uncleared instance that reads the now-empty
        // storage.
        sInstance = null;
    }
}
