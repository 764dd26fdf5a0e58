package com.nornera.android.location.internal;

import android.location.Location;

public class GeoUtils
{

  public static float distanceMeters( double source_lat,
                                     double source_lng,
                                     double point_lat,
                                     double point_lng )
  {
    // A length of 1 asks distanceBetween for the distance only, in metres.
    final float[] distInfo = new float[1];
    Location.distanceBetween( source_lat,
                              source_lng,
                              point_lat,
                              point_lng,
                              distInfo );
    return distInfo[0];
  }

  public static boolean isValidCoordinate( double lat,
                                           double lng )
  {
    // Bounds are inclusive: latitude 90 and longitude -180 are valid.
    return !( lat < -90.0 || lat > 90.0 ) && ( !( lng < -180.0 ) && !( lng > 180.0 ) );
  }
}
