/*
 * Base for the factories handed to EventRegistrar: isLocalized says whether a location is wanted
 * and create receives that location or null; the static helpers turn a visit into a location and
 * app properties into event attributes.
 */
package com.nornera.android.location.internal;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes an event for the {@link EventRegistrar}, once the registrar knows where the user was.
 */
public abstract class EventFactory
{
  /**
   * @return whether the registrar is to localize the user for the event. A factory that does not
   * ask is given no location.
   */
  abstract boolean isLocalized();

  /**
   * @param location where the user was, or null when that could not be had or was not asked
   */
  abstract LocalizedEvent create(@Nullable VisitLocationParams location);

  /**
   * @return the GPS fix of the visit's fingerprint, or null when the visit has none.
   */
  @Nullable
  static VisitLocationParams getLocation(@Nullable VisitEvent visit)
  {
    // Any missing link, from the visit down to its GPS fix, gives null rather than throwing.
    if (visit == null || !visit.hasFingerprint() || visit.getFingerprint().getGpsScan() == null
        || visit.getFingerprint().getGpsScan().getGpsFix() == null)
    {
      return null;
    }

    GpsScan scan = visit.getFingerprint().getGpsScan();
    // Only latitude, longitude and the mock-provider flag are carried over from the scan.
    return new VisitLocationParams.Builder().setLatitude(scan.getGpsFix().getLatitude())
        .setLongitude(scan.getGpsFix().getLongitude())
        .setMockedLocation(scan.isFromMockProvider())
        .build();
  }

  /**
   * @return a copy of the properties the app gave, empty when it gave none.
   */
  static HashMap<String, Serializable> toAttributes(@Nullable Map<String, String> properties)
  {
    // The copy keeps later changes to the caller's map out of the event.
    return properties != null ? new HashMap<String, Serializable>(properties) : new HashMap<String, Serializable>();
  }
}
