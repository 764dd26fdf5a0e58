/*
 * InLocoServiceException for visit results, keeping the message and the underlying cause.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.private_.InLocoServiceException;

public class VisitResultException extends InLocoServiceException
{
    public VisitResultException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
