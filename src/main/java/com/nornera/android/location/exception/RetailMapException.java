package com.nornera.android.location.exception;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;

/**
 * {@link RetailMapException#ERROR_HANDLER} will be used internally by the SDK
 * to handle retail map based errors.
 */
public class RetailMapException extends NorneRaAPIException
{
    protected static final String RETAIL_MAP = "retail_map";
    protected static final String RETAIL_MAP_NOT_FOUND_ERROR = RETAIL_MAP + ".not_found";
    protected static final String RETAIL_MAP_VECTORIAL_IMAGE_NOT_FOUND_ERROR = RETAIL_MAP + ".vectorial_image_not_found";

    private static final long serialVersionUID = 7831428233871175099L;

    public RetailMapException(String error)
    {
        super(error);
    }

    public RetailMapException(String error, Exception e)
    {
        super(error, e);
    }

    /**
     * This handler claims only errors whose type is exactly "retail_map". handle always throws:
     * the two known codes map to their not-found subclasses, and any other code maps to a plain
     * RetailMapException. LocationExceptionMapping reports that last case as an unregistered
     * retail map error.
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
    {
        @Override
        public boolean shouldHandler(String errorType)
        {
            return errorType.equals(RETAIL_MAP);
        }

        @Override
        public void handle(String error) throws NorneRaException
        {
            // Switching on a null error string throws NullPointerException.
            switch (error)
            {
                case RETAIL_MAP_NOT_FOUND_ERROR:
                    throw new RetailMapNotFoundException("Retail map not found");

                case RETAIL_MAP_VECTORIAL_IMAGE_NOT_FOUND_ERROR:
                    throw new RetailMapImageNotFoundException("RetailMap image not found");

                default:
                    throw new RetailMapException("");
            }
        }
    };
}
