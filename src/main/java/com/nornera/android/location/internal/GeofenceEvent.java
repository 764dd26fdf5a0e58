package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

import java.util.Collection;

/**
 * Event requesting the addition or removal of {@link InLocoGeofence}'s.
 */
public class GeofenceEvent implements Event
{

    // Private members -----------------------------------------------------------------------------

    private int type;

    /**
     * Receives the GeofenceResult or an error. It may be null for removals, and then no outcome is
     * published.
     */
    private ServiceLocationListener<GeofenceResult> listener;
    /**
     * For type 2, null means remove every geofence. For type 1 it must be non-empty, with every
     * element non-null and valid.
     */
    private Collection<InLocoGeofence> geofences;

    // Constructors --------------------------------------------------------------------------------

    /**
     * @param type The event type.
     * @param list Collection of InLocoGeofence.
     * @param listener Callback used to handle the results from the request.
     */
    public GeofenceEvent(int type, Collection<InLocoGeofence> list,
        ServiceLocationListener<GeofenceResult> listener)
    {
        this.type = type;
        this.listener = listener;
        this.geofences = list;
    }

    // Public Methods ------------------------------------------------------------------------------

    public ServiceLocationListener<GeofenceResult> getListener()
    {
        return listener;
    }

    public Collection<InLocoGeofence> getGeofences()
    {
        return geofences;
    }

    public int getType()
    {
        return type;
    }

}
