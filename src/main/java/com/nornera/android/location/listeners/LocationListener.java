package com.nornera.android.location.listeners;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.Location;

/**
 * Interface to be implemented for receiving location results.
 */
public interface LocationListener extends BaseListener
{
    /**
     * Receives the resolved location. Errors are reported through onLocationError.
     */
    void onLocationReceived(Location location);

    void onLocationError(LocationError error);
}
