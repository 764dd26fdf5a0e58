package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Interface for location service controller classes
 */
public interface LocationServiceController
{

    /**
     * Starts the location service from this controller
     */
    void start( @NonNull Context context );


    /**
     * Stops the location service from this controller
     */
    void stop( @NonNull Context context );

}
