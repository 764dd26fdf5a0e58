package com.nornera.android.location.exception;

/**
 * Thrown for invalid HTTP or location requests, server errors and unregistered error types.
 */
public class LocationRequestException extends LocationException
{

    private static final long serialVersionUID = -6834487702479353867L;

    public LocationRequestException(String message)
    {
        super(message);
    }
}
