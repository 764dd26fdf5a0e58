package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

import java.util.Collection;

/**
 * Data carrier for sending the result of a geofence request back to its listener.
 */
public class GeofenceResult implements Event
{

    // Private members -----------------------------------------------------------------------------

    private int type;
    private Collection<InLocoGeofence> geofences;

    // Constructors --------------------------------------------------------------------------------

    public GeofenceResult(int type, Collection<InLocoGeofence> geofences)
    {
        // 1 for added and 2 for removed, matching the type of the GeofenceEvent.
        this.type = type;
        // The collection from the request, which is null after a remove-all.
        this.geofences = geofences;
    }

}
