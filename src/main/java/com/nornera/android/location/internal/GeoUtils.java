package com.nornera.android.location.internal;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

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

  /**
   * The first address Android's Geocoder finds at the point, or null when it finds none or
   * cannot be reached.
   */
  public static Address reverseGeocode( Context context,
                                        double latitude,
                                        double longitude )
  {
    try
    {
      return first( new Geocoder( context ).getFromLocation( latitude, longitude, 1 ) );
    }
    catch( IOException e )
    {
      return null;
    }
  }

  /**
   * The first address Android's Geocoder finds for the name, in the given locale, or null when it
   * finds none or cannot be reached.
   */
  public static Address geocode( Context context,
                                 Locale locale,
                                 String locationName )
  {
    try
    {
      return first( new Geocoder( context, locale ).getFromLocationName( locationName, 1 ) );
    }
    catch( IOException e )
    {
      return null;
    }
  }

  private static Address first( List<Address> addresses )
  {
    return addresses == null || addresses.isEmpty() ? null : addresses.get( 0 );
  }
}
