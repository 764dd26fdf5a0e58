package com.nornera.android.location.internal;

import android.location.Location;
import android.support.annotation.Nullable;

import com.nornera.android.location.models.SerializableAddress;

/**
 * An in-memory cache for the most recently
 * obtained {@link SerializableAddress}.
 */
public final class AddressCache
{
  /**
   * Metres. A lookup within this distance of the cached point counts as a hit.
   */
  private static final float CACHE_THRESHOLD = 10f;

  @Nullable
  private SerializableAddress address;

  private double latitude;

  private double longitude;

  /**
   * Get the cached address at the coordinates (latitude, longitude).
   *
   * @param latitude The latitude of the requested address.
   * @param longitude The longitude of the requested address.
   *
   * @return The requested address if it has been cached, or null otherwise.
   */
  public synchronized @Nullable SerializableAddress getCachedAddress( double latitude, double longitude )
  {
    if ( address != null )
    {
      // distanceBetween also writes bearings when the array is longer. Only index 0, the distance,
      // is read.
      final float[] res = new float[3];
      Location.distanceBetween( latitude, longitude, this.latitude, this.longitude, res );
      if ( res[0] < CACHE_THRESHOLD )
      {
        return address;
      }
    }
    return null;
  }

  /**
   * Cache the given address at the given coordinates.
   *
   * @param address The address to be cached.
   * @param latitude The latitude of the address.
   * @param longitude The longitude of the address.
   */
  public synchronized void cache( SerializableAddress address, double latitude, double longitude )
  {
    // Replaces the single cached entry. Only one address is kept at a time.
    this.address = address;
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
