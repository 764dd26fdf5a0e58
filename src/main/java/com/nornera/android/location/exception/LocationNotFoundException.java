package com.nornera.android.location.exception;

/**
 * Thrown by the error handler when the service reports "location.unable_to_locate".
 */
public class LocationNotFoundException extends LocationException
{

    private static final long serialVersionUID = -8723309958376487263L;

    public LocationNotFoundException(String message)
    {
        super(message);
    }
}
