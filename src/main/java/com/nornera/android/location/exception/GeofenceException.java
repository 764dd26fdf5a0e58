/*
 * InLocoException for geofence failures, keeping the message and the underlying cause.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.private_.InLocoException;

public class GeofenceException extends InLocoException
{
    public GeofenceException(String message, Throwable e)
    {
        super(message, e);
    }
}
