/*
 * Internal exception for a map image that cannot be used, carrying a message and, optionally, the
 * exception that caused it.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Thrown when a retail map image received from the server is not a map the SDK can draw.
 * {@link LocationExceptionMapping} turns it into a {@link RetailMapImageInvalidException}.
 */
public class MapInvalidImageException extends NorneRaException
{
    /**
     * A fixed serial version keeps serialized instances compatible while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = -2978615003417306258L;

    public MapInvalidImageException(String error)
    {
        super(error);
    }

    /**
     * Keeps the underlying exception as the cause, so its stack trace survives the mapping.
     */
    public MapInvalidImageException(String error, Exception e)
    {
        super(error, e);
    }
}
