package com.nornera.android.location;

/**
 * The error a {@link com.nornera.android.location.listeners.LocationListener} receives when no
 * location could be resolved.
 */
public class LocationError
{
}
