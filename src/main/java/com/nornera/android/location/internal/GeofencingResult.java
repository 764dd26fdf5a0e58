/*
 * Reports the outcome of a geofencing request to its request listener: type 1 after an add, 2
 * after a removal, with the geofences involved.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

import java.util.Collection;

public class GeofencingResult
    implements Event
{

    /* Attributes */

    private int type;
    private Collection<InLocoGeofence> geofences;

    public GeofencingResult( int type, Collection<InLocoGeofence> geofences )
    {
        this.type = type;
        this.geofences = geofences;
    }
}
