/*
 * Reads the GPS fixes from two fingerprints and derives distance, elapsed time and speed from
 * them. It returns these in a PredictedGeofenceEvent along with the clamped radius. The config is
 * held for the calculator's lifetime.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.MathUtils;

/**
 * Measures the movement between two fingerprints and sizes the geofence around the newer one from
 * it: a device moving at the average velocity must not leave the geofence before Play services
 * answers, so the radius covers the distance covered in the responsiveness delay, between the
 * configured radius and the maximum one.
 */
public class RadiusCalculator
{
  private final PredictionConfig config;

  public RadiusCalculator(@NonNull PredictionConfig config)
  {
    this.config = config;
  }

  /**
   * Without a previous fingerprint, or a GPS fix on either one, there is no movement and the
   * configured radius is used.
   */
  @NonNull
  public PredictedGeofenceEvent calculateRadius(@Nullable Fingerprint previous, @NonNull Fingerprint current)
  {
    LocationFix from = previous != null && previous.getGpsScan() != null ? previous.getGpsScan().getGpsFix() : null;
    LocationFix to = current.getGpsScan() != null ? current.getGpsScan().getGpsFix() : null;

    double distance = 0;
    long duration = 0;
    double velocity = 0;
    if (from != null && to != null)
    {
      distance = GeoUtils.distanceMeters(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
      // previous is non-null here because from is set only when it is. A zero or negative elapsed
      // time leaves the velocity at 0.
      duration = current.getElapsedTimestamp() - previous.getElapsedTimestamp();
      // In metres per second.
      velocity = duration > 0 ? distance * 1000 / duration : 0;
    }

    Integer delay = config.getResponsivenessDelay();
    // Example: 150 m in 30,000 ms is 5 m/s. With the default 60,000 ms delay, the reach is 5 *
    // 60,000 / 1000 = 300 m, which the default bounds of 100 and 300 m leave unchanged.
    double reach = velocity * (delay != null ? delay : 0) / 1000;

    return new PredictedGeofenceEvent.Builder()
        .setDistance(distance)
        .setMovementDuration(duration)
        .setAverageVelocity(velocity)
        .setGeofenceRadius(MathUtils.clamp(reach, config.getGeofenceRadius(), config.getMaxGeofenceRadius()))
        .build();
  }
}
