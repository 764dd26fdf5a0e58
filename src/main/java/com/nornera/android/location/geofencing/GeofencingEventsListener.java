package com.nornera.android.location.geofencing;

import android.content.Context;

import java.util.Collection;

/**
 * Receives geofencing callbacks. onGeofenceEvent is deprecated, and onVisitEvent carries only the
 * Context.
 */
public interface GeofencingEventsListener {

  /**
   * Fired on a visit event.
   */
  void onVisitEvent(Context context);

  /**
   * Fired when Triggering Transitions are activated
   *
   * @param transition   Transition type - Enter, Exit or Dwell
   * @param geofences    The geofences that triggered the activation
   */
  @Deprecated
  void onGeofenceEvent(Context context, int transition, Collection<SimpleGeofence> geofences);

}
