package com.nornera.android.location.internal;

/**
 * Base interface for visit requesters.
 */
public interface LocalizationRequester
{

    /**
     * Subscribe for updates to location events.
     */
    void subscribe();


    /**
     * Request a localization. The listener receives the last known visit if it
     * is within maxAge of the request time, otherwise the next localized visit,
     * or a failure if none arrives before the timeout.
     *
     * @param uuid                  Identifier passed on when the localization is started.
     * @param localizationListener  Listener that will receive the request result.
     * @param maxAge                Maximum age in milliseconds of an accepted last visit.
     */
    void requestLocalization( String uuid, LocalizationListener localizationListener, long maxAge );

}
