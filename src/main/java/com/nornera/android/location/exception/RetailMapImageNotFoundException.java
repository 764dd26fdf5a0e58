/*
 * Specialised RetailMapException for a map whose image the server does not have; it takes only a
 * message.
 */
package com.nornera.android.location.exception;

/**
 * Thrown by {@link RetailMapException#ERROR_HANDLER} when the server has no vectorial image for a
 * retail map.
 */
public class RetailMapImageNotFoundException extends RetailMapException
{
    private static final long serialVersionUID = -1840376251961740713L;

    public RetailMapImageNotFoundException(String error)
    {
        super(error);
    }
}
