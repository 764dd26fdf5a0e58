package com.nornera.android.location.internal;

/**
 * Reading a state through the getters also records it as the new baseline for isStale and
 * hasStateChanged.
 */
public interface SensorsStateSource
{

    /**
     * Gets the WifiStatus.
     *
     * @return WifiStatus.
     */
    public WifiStatus getWifiState();

    /**
     * Gets the LocationState.
     *
     * @return LocationState.
     */
    public LocationState getLocationState();


    /**
     * Checks whether any of the sensors states are older than maxAge from the last update.
     *
     * @return true if any of the states are older than maxAge, false otherwise.
     */
    public boolean isStale(long maxAge);

    /**
     * Checks whether any of the sensors states have changed from the last update.
     *
     * @return true if any of the states have changed, false otherwise.
     */
    public boolean hasStateChanged();


}
