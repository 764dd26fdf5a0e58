/*
 * Base of the location service errors, with an ERROR_HANDLER that turns a server error type string
 * into the matching subclass and throws it.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.InLocoServiceException;
import com.nornera.android.core.private_.InLocoException;

public class LocationException extends InLocoServiceException
{

    private static final long serialVersionUID = -6371710870836110193L;

    protected static final String LOCATION = "location";

    private static final String LOCATION_TIMEOUT = LOCATION + ".timeout";
    private static final String LOCATION_UNABLE_TO_LOCATE = LOCATION + ".unable_to_locate";
    private static final String LOCATION_UNIMPLEMENTED_HTTP_METHOD = LOCATION + ".unimplemented_http_method";
    private static final String LOCATION_REQUEST_INVALID = LOCATION + ".request_invalid";
    private static final String LOCATION_INTERNAL_SERVER_ERROR = LOCATION + ".internal_server_error";

    /**
     * Package-private, so only code in this package, such as its three subclasses, can call it.
     */
    LocationException(String message)
    {
        super(message);
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
    {
        @Override
        public boolean canHandle(String errorType)
        {
            // Matches only the exact string "location"; a null errorType throws
            // NullPointerException.
            return errorType.equals(LOCATION);
        }

        @Override
        public void handle(String errorType) throws InLocoException
        {
            // Always throws and never returns: timeout gives LocationTimeoutException,
            // unable_to_locate gives LocationNotFoundException, and the three request errors plus
            // any unknown type give LocationRequestException with their own messages. For example,
            // "location.request_invalid" throws LocationRequestException("Invalid Location
            // Request").
            switch (errorType)
            {
                case LOCATION_TIMEOUT:
                    throw new LocationTimeoutException();
                case LOCATION_UNABLE_TO_LOCATE:
                    throw new LocationNotFoundException("Unable to locate");
                case LOCATION_UNIMPLEMENTED_HTTP_METHOD:
                    throw new LocationRequestException("Invalid HTTP Request");
                case LOCATION_REQUEST_INVALID:
                    throw new LocationRequestException("Invalid Location Request");
                case LOCATION_INTERNAL_SERVER_ERROR:
                    throw new LocationRequestException("Internal Server Error");
                default:
                    throw new LocationRequestException("Unregistered Error");
            }
        }
    };

}
