package com.nornera.android.location.exception;

/**
 * Thrown for "location.timeout", always with the fixed message "Location request timeout".
 */
public class LocationTimeoutException extends LocationException
{

    private static final long serialVersionUID = -4603761901583219567L;

    public LocationTimeoutException()
    {
        super("Location request timeout");
    }
}
