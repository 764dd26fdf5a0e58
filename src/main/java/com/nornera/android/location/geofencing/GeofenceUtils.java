/*
 * Static helpers for geofence data: they turn InLocoGeofence and play-services Geofence
 * collections into id lists, render transition bitmasks as readable labels, and check an
 * InLocoGeofence field by field. isValid chains Validator checks with validateCoordinate and
 * relies on each one throwing on failure. hasFlag tests bitmask membership, so the loitering delay
 * is only checked when the dwell bit is set.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.Geofence;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.internal.InLocoGeofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Geofence-related utilities.
 */
public final class GeofenceUtils {

  private static final String TAG = LogTags.forClass(GeofenceUtils.class);

  private GeofenceUtils() {
  }

  @VisibleForTesting
  static boolean hasFlag(int flags, int flag) {
    // Every bit of flag must be present in flags. For example, flags 5 (Enter|Dwell) with flag 4
    // gives 5 & 4 = 4, so the result is true; a flag of 0 always passes.
    return (flags & flag) == flag;
  }

  /**
   * Converts a list of {@link InLocoGeofence} to a list of
   * string representations of the geofence IDs.
   */
  public static List<String> toIdList(Collection<InLocoGeofence> inLocoGeofences) {
    List<String> geofenceIds = new ArrayList<String>();
    // Output order follows the collection's iteration order, and duplicate ids are kept.
    for (InLocoGeofence inLocoGeofence : inLocoGeofences) {
      geofenceIds.add(inLocoGeofence.getId());
    }
    return geofenceIds;
  }

  /**
   * Extract request ids from list of play-services geofences
   */
  public static List<String> extractRequestIds(List<Geofence> triggeredGeofences) {
    final List<String> requestIds = new ArrayList<>();
    for (Geofence geofence : triggeredGeofences) {
      requestIds.add(geofence.getRequestId());
    }
    return requestIds;
  }

  /**
   * Gets a string describing a Geofence transition.
   *
   * @param transitionTypes One transition types defined in {@link SimpleGeofence}
   * @return A String indicating the type of transition
   */
  public static String transitionTypesToString(int transitionTypes) {
    // Each case matches one exact mask value. With ENTER=1, EXIT=2 and DWELL=4, a value of 3
    // yields "Enter|Exit", while 8 or any negative value falls to the default.
    switch (transitionTypes) {
      case SimpleGeofence.GEOFENCING_TRANSITION_DWELL:
        return "Dwell";

      case SimpleGeofence.GEOFENCING_TRANSITION_ENTER:
        return "Enter";

      case SimpleGeofence.GEOFENCING_TRANSITION_EXIT:
        return "Exit";

      case SimpleGeofence.GEOFENCING_TRANSITION_ENTER | SimpleGeofence.GEOFENCING_TRANSITION_EXIT:
        return "Enter|Exit";

      case SimpleGeofence.GEOFENCING_TRANSITION_ENTER | SimpleGeofence.GEOFENCING_TRANSITION_DWELL:
        return "Enter|Dwell";

      case SimpleGeofence.GEOFENCING_TRANSITION_EXIT | SimpleGeofence.GEOFENCING_TRANSITION_DWELL:
        return "Exit|Dwell";

      case SimpleGeofence.GEOFENCING_TRANSITION_ENTER | SimpleGeofence.GEOFENCING_TRANSITION_EXIT |
          SimpleGeofence.GEOFENCING_TRANSITION_DWELL:
        return "Enter|Exit|Dwell";

      case 0:
        return "None";

      default:
        return "Unrecognized Transition";
    }
  }

  /**
   * Validate if a geofence data is valid.
   */
  public static boolean isValid(Context context, @NonNull InLocoGeofence inLocoGeofence) {
    // The checks stop at the first one that throws. Catching Throwable turns any failure,
    // including one raised by a getter, into false instead of letting it propagate.
    try {
      Validator.notNullNorEmpty(inLocoGeofence.getId(), "Geofence Id");
      Validator.notNullAndPositive(inLocoGeofence.getTriggeringTransitionTypes(), "Transition Types");
      validateCoordinate(inLocoGeofence.getLatitude(), 90d, "Latitude");
      validateCoordinate(inLocoGeofence.getLongitude(), 180d, "Longitude");
      Validator.notNullAndPositive(inLocoGeofence.getRadius(), "Radius");
      // A transition value of 3 (Enter|Exit) skips the loitering check, while 4 or 7 requires it.
      if (hasFlag(inLocoGeofence.getTriggeringTransitionTypes(), SimpleGeofence.GEOFENCING_TRANSITION_DWELL)) {
        Validator.notNullAndPositive(inLocoGeofence.getLoiteringDelay(), "Loitering Delay");
      }
      Validator.notNull(inLocoGeofence.getExpirationDate(), "Expiration Duration");
      Validator.nullOrNotNegative(inLocoGeofence.getResponsivenessDelay(), "Responsiveness Delay");
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  private static void validateCoordinate(Double coordinate, double limit, String name) {
    // Both bounds are inclusive, so latitude 90.0 passes and 90.0001 fails. The null test comes
    // first, so the comparisons never unbox null.
    if (coordinate == null || coordinate < -limit || coordinate > limit) {
      throw new IllegalArgumentException("Argument '" + name + "' should be non null and between -" + limit + " and +" + limit + " inclusive");
    }
  }

}
