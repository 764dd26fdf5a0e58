/*
 * Bus event that carries the LocationSdkConfig it is given, held in a final field.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * New location settings are in force.
 */
public class SdkConfigEvent implements Event
{
    private final LocationSdkConfig config;

    public SdkConfigEvent(LocationSdkConfig config)
    {
        this.config = config;
    }
}
