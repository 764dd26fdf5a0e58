package com.nornera.android.location.core;

/**
 * Reports when a location was last known and which source reported it.
 */
public interface LocationCache
{

    Long getLastKnownTime();

    String getSource();

}
