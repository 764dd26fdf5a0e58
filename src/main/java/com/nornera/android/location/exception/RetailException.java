package com.nornera.android.location.exception;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;

/**
 * {@link RetailException#ERROR_HANDLER} will be used internally by the SDK
 * to handle retail based errors.
 */
public class RetailException extends NorneRaAPIException
{
    protected static final String RETAIL = "retail";
    protected static final String RETAIL_NOT_FOUND_ERROR = "retail.not_found";

    private static final long serialVersionUID = 7831428233871175099L;

    public RetailException(String error)
    {
        super(error);
    }

    public RetailException(String error, Exception e)
    {
        super(error, e);
    }

    /**
     * This handler claims only errors whose type is exactly "retail". handle always throws:
     * RetailNotFoundException for "retail.not_found", and a plain RetailException for any other
     * code.
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
    {
        @Override
        public boolean shouldHandler(String errorType)
        {
            // A null errorType throws NullPointerException here.
            return errorType.equals(RETAIL);
        }

        @Override
        public void handle(String error) throws NorneRaException
        {
            if (error.equals(RETAIL_NOT_FOUND_ERROR))
            {
                throw new RetailNotFoundException("");
            }
            throw new RetailException("");
        }
    };
}
