package com.nornera.android.location.exception;

import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnavailableException;
import com.nornera.android.core.exception.InvalidAndroidSDKVersion;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;

/**
 * Helper class that helps mapping exceptions specific to the location library
 */
public final class LocationExceptionMapping
{
    private static final String TAG = LogTags.forClass( LocationExceptionMapping.class );

    private LocationExceptionMapping() {
    }

    /**
     * Maps the given throwable to a public API exception and logs its message.
     *
     * @param e The throwable to map.
     * @return The mapped exception
     */
    public static NorneRaAPIException parseException(Throwable e)
    {
        // parseExceptionAux returns a non-null exception on every path, including a null input, so
        // the log call below always has an exception to read from.
        NorneRaAPIException apiException = parseExceptionAux(e);

        DevLogger.w(apiException.getFormattedMessage());

        return apiException;
    }

    /**
     * Maps exceptions from the SDK to exceptions that are part of the public
     * API.
     *
     * @param e The exception to map.
     *
     * @return The mapped exception
     */
    private static NorneRaAPIException parseExceptionAux(Throwable e)
    {
        // A null throwable maps to a generic exception instead of throwing.
        if (e == null)
        {
            return new NorneRaAPIException("Undefined Error");
        }
        else if (e instanceof Exception)
        {
            Exception exception = (Exception) e;

            // Subclasses are tested before their parents. RetailNotFoundException is also a
            // RetailException, and both extend NorneRaAPIException, so moving the pass-through
            // branch higher would return them unmapped.
            if(exception instanceof InvalidAndroidSDKVersion)
            {
                return new NorneRaAPIException(NorneRaException.getFormattedMessage(exception), exception);
            }
            else if (exception instanceof NetworkException)
            {
                if (exception instanceof NetworkUnavailableException)
                {
                    // This is fully qualified because the imported NetworkUnavailableException is
                    // the communication-layer type being mapped from.
                    return new com.nornera.android.core.exception.
                            NetworkUnavailableException("The network is unavailable. Connect and try again", exception);
                }
                else if (exception instanceof UnauthorizedException)
                {
                    return new NorneRaAPIException("You do not have authorization to access this feature. " +
                            "Did you put your application id and secret?", exception);
                }
                else
                {
                    return new NorneRaAPIException(NorneRaException.getFormattedMessage(exception),
                            exception);
                }
            }
            else if (exception instanceof RetailException)
            {
                if (exception instanceof RetailNotFoundException)
                {
                    // getRetailId yields an empty string when no id was set, so the message can
                    // end right after the prefix.
                    return new NorneRaAPIException("Invalid retail id " + ((RetailNotFoundException)exception).getRetailId());
                }
                else
                {
                    return new NorneRaAPIException("An unregistered retail error was received", exception);
                }
            }
            else if (exception instanceof RetailMapException)
            {
                if (exception instanceof RetailMapNotFoundException)
                {
                    return new NorneRaAPIException("Invalid retail map id " + ((RetailMapNotFoundException)exception).getRetailMapId());
                }
                else if (exception instanceof RetailMapImageNotFoundException)
                {
                    return new RetailMapImageInvalidException("No image was found for the selected retail map");
                }
                else
                {
                    return new NorneRaAPIException("An unregistered retail map error was received", exception);
                }
            }
            else if (exception instanceof MapInvalidImageException)
            {
                return new RetailMapImageInvalidException(exception.getMessage(), exception);
            }
            else if (exception instanceof InvalidMappingException)
            {
                return new NorneRaAPIException(exception.getMessage(), exception);
            }
            else if(exception instanceof NorneRaAPIException)
            {
                // Public API exceptions not matched by a more specific branch above are returned
                // unchanged.
                return (NorneRaAPIException)exception;
            }
        }

        // This is reached by any Exception that no branch above matched, and by throwables that
        // are not Exceptions.
        if(e instanceof RuntimeException)
        {
            Exception exception = (Exception) e;
            return new NorneRaAPIException("Critical error occurred (" + NorneRaException.getFormattedMessage(e) + ")",exception);
        }
        else if (e instanceof Error)
        {
            return new NorneRaAPIException("Critical error occurred (" + NorneRaException.getFormattedMessage(e) + ")");
        }

        // Checked exceptions and other throwables that matched nothing above end here.
        return new NorneRaUnavailableException("An unregistered error was received");
    }
}
