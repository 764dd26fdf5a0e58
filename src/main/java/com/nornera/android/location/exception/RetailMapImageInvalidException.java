/*
 * Public API error for a retail map image that cannot be used, with an optional cause.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * Public error for a retail map whose image is missing, cannot be read or has been released.
 */
public class RetailMapImageInvalidException extends NorneRaAPIException
{
    private static final long serialVersionUID = 5318762093741120557L;

    public RetailMapImageInvalidException(String error)
    {
        super(error);
    }

    /**
     * Passes the cause on, so callers can see what failed underneath.
     */
    public RetailMapImageInvalidException(String error, Exception e)
    {
        super(error, e);
    }
}
