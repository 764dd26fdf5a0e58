/*
 * Holds one position fix as an immutable value and converts it to and from the platform Location.
 * Callers either fill a GpsFixBuilder and call build, or call fromLocation, which reads each
 * optional Location field only when the Location reports it and leaves it null otherwise.
 * toLocation always writes the primitive fields and writes the boxed ones only when they are
 * non-null. Latitude, longitude, accuracy and timestamp are primitives, so they always carry a
 * value, which is 0 when never set. The three accuracy extras are read and written only when
 * Validator.isAboveOrEqualsAndroid26 passes, because Location gained those methods in API 26.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

public class LocationFix
{
    private double latitude;

    private double longitude;

    private float accuracy;

    /**
     * Copied from Location.getTime and written back with setTime, so it keeps Location's unit of
     * milliseconds since the epoch.
     */
    private long timestamp;

    /**
     * Optional values are boxed so that null can mean "not reported"; each one has a matching has
     * method that only tests for null.
     */
    private Double altitude;

    private Float bearing;

    private Float speed;

    private Float verticalAccuracy;

    private Float bearingAccuracy;

    private Float speedAccuracy;

    private String provider;

    /**
     * Copies every builder field and checks none of them, so later setter calls on the same
     * builder do not alter a fix that has already been built.
     */
    private LocationFix(GpsFixBuilder gpsFixBuilder)
    {
        latitude = gpsFixBuilder.latitude;
        longitude = gpsFixBuilder.longitude;
        accuracy = gpsFixBuilder.accuracy;
        timestamp = gpsFixBuilder.timestamp;
        altitude = gpsFixBuilder.altitude;
        bearing = gpsFixBuilder.bearing;
        speed = gpsFixBuilder.speed;
        verticalAccuracy = gpsFixBuilder.verticalAccuracy;
        bearingAccuracy = gpsFixBuilder.bearingAccuracy;
        speedAccuracy = gpsFixBuilder.speedAccuracy;
        provider = gpsFixBuilder.provider;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public Double getAltitude()
    {
        return altitude;
    }

    public Float getBearing()
    {
        return bearing;
    }

    public Float getSpeed()
    {
        return speed;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Float getVerticalAccuracy()
    {
        return verticalAccuracy;
    }

    public Float getBearingAccuracy()
    {
        return bearingAccuracy;
    }

    public Float getSpeedAccuracy()
    {
        return speedAccuracy;
    }

    public String getProvider()
    {
        return provider;
    }

    public boolean hasAltitude()
    {
        return altitude != null;
    }

    public boolean hasBearing()
    {
        return bearing != null;
    }

    public boolean hasSpeed()
    {
        return speed != null;
    }

    public boolean hasVerticalAccuracy()
    {
        return verticalAccuracy != null;
    }

    public boolean hasBearingAccuracy()
    {
        return bearingAccuracy != null;
    }

    public boolean hasSpeedAccuracy()
    {
        return speedAccuracy != null;
    }

    public boolean hasProvider()
    {
        return provider != null;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain LocationFix.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        LocationFix gpsFix = (LocationFix) o;

        // Double.compare and Float.compare, unlike ==, treat NaN as equal to NaN and tell 0.0 from
        // -0.0. This matches the boxed equals used for the optional fields below.
        if (Double.compare(gpsFix.latitude, latitude) != 0)
        {
            return false;
        }
        if (Double.compare(gpsFix.longitude, longitude) != 0)
        {
            return false;
        }
        if (Float.compare(gpsFix.accuracy, accuracy) != 0)
        {
            return false;
        }
        if (timestamp != gpsFix.timestamp)
        {
            return false;
        }
        // An optional field matches when both sides are null or both hold equal values; null
        // against a value is a mismatch.
        if (altitude != null ? !altitude.equals(gpsFix.altitude) : gpsFix.altitude != null)
        {
            return false;
        }
        if (bearing != null ? !bearing.equals(gpsFix.bearing) : gpsFix.bearing != null)
        {
            return false;
        }
        if (speed != null ? !speed.equals(gpsFix.speed) : gpsFix.speed != null)
        {
            return false;
        }
        if (verticalAccuracy != null ? !verticalAccuracy.equals(gpsFix.verticalAccuracy) : gpsFix.verticalAccuracy != null)
        {
            return false;
        }
        if (bearingAccuracy != null ? !bearingAccuracy.equals(gpsFix.bearingAccuracy) : gpsFix.bearingAccuracy != null)
        {
            return false;
        }
        if (speedAccuracy != null ? !speedAccuracy.equals(gpsFix.speedAccuracy) : gpsFix.speedAccuracy != null)
        {
            return false;
        }
        return provider != null ? provider.equals(gpsFix.provider) : gpsFix.provider == null;
    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        // Each double is folded into an int by XOR-ing the upper and lower halves of its 64-bit
        // pattern. Example: the bit pattern 0x0000000100000002 folds to 1 ^ 2 = 3. Each later
        // field is mixed in by multiplying the running total by 31 before adding its own hash.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // -0.0f does not differ from +0.0f under !=, so both hash to 0. equals still separates
        // them through Float.compare, which is allowed because unequal objects may share a hash.
        result = 31 * result + (accuracy != +0.0f ? Float.floatToIntBits(accuracy) : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (altitude != null ? altitude.hashCode() : 0);
        result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
        result = 31 * result + (speed != null ? speed.hashCode() : 0);
        result = 31 * result + (verticalAccuracy != null ? verticalAccuracy.hashCode() : 0);
        result = 31 * result + (bearingAccuracy != null ? bearingAccuracy.hashCode() : 0);
        result = 31 * result + (speedAccuracy != null ? speedAccuracy.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        return "GpsFix{"
                + "latitude=" + latitude
                + ", longitude=" + longitude
                + ", accuracy=" + accuracy
                + ", timestamp=" + timestamp
                + ", altitude=" + altitude
                + ", bearing=" + bearing
                + ", speed=" + speed
                + ", verticalAccuracy=" + verticalAccuracy
                + ", bearingAccuracy=" + bearingAccuracy
                + ", speedAccuracy=" + speedAccuracy
                + ", provider='" + provider + '\''
                + '}';
    }

    /**
     * Mutable builder with no required setters: an unset field stays 0 or null. build can be
     * called repeatedly to produce independent fixes from the current values.
     */
    public static class GpsFixBuilder
    {
        private double latitude;

        private double longitude;

        private float accuracy;

        private long timestamp;

        private Double altitude;

        private Float bearing;

        private Float speed;

        private Float verticalAccuracy;

        private Float bearingAccuracy;

        private Float speedAccuracy;

        private String provider;

        public GpsFixBuilder setLatitude(double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public GpsFixBuilder setLongitude(double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        public GpsFixBuilder setAltitude(Double altitude)
        {
            this.altitude = altitude;
            return this;
        }

        public GpsFixBuilder setBearing(Float bearing)
        {
            this.bearing = bearing;
            return this;
        }

        public GpsFixBuilder setSpeed(Float speed)
        {
            this.speed = speed;
            return this;
        }

        public GpsFixBuilder setAccuracy(float accuracy)
        {
            this.accuracy = accuracy;
            return this;
        }

        public GpsFixBuilder setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public GpsFixBuilder setVerticalAccuracy(Float verticalAccuracy)
        {
            this.verticalAccuracy = verticalAccuracy;
            return this;
        }

        public GpsFixBuilder setBearingAccuracy(Float bearingAccuracy)
        {
            this.bearingAccuracy = bearingAccuracy;
            return this;
        }

        public GpsFixBuilder setSpeedAccuracy(Float speedAccuracy)
        {
            this.speedAccuracy = speedAccuracy;
            return this;
        }

        public GpsFixBuilder setProvider(String provider)
        {
            this.provider = provider;
            return this;
        }

        public LocationFix build()
        {
            return new LocationFix(this);
        }
    }

    /**
     * The lint check for the API 26 getters is suppressed because the supports helpers guard them
     * at run time.
     */
    @SuppressLint("NewApi")
    public static LocationFix fromLocation(@NonNull Location location)
    {
        // Accuracy and time are taken as they come, since Location returns 0 for them when unset.
        // Altitude, bearing and speed go through their has checks, so an unreported value becomes
        // null rather than 0.
        return new GpsFixBuilder()
                .setLatitude(location.getLatitude())
                .setLongitude(location.getLongitude())
                .setAccuracy(location.getAccuracy())
                .setTimestamp(location.getTime())
                .setAltitude(location.hasAltitude() ? location.getAltitude() : null)
                .setBearing(location.hasBearing() ? location.getBearing() : null)
                .setSpeed(location.hasSpeed() ? location.getSpeed() : null)
                .setVerticalAccuracy(supportsVerticalAccuracy(location) ? location.getVerticalAccuracyMeters() : null)
                .setBearingAccuracy(supportsBearingAccuracy(location) ? location.getBearingAccuracyDegrees() : null)
                .setSpeedAccuracy(supportsSpeedAccuracy(location) ? location.getSpeedAccuracyMetersPerSecond() : null)
                .setProvider(location.getProvider())
                .build();
    }

    @SuppressLint("NewApi")
    public static Location toLocation(@NonNull LocationFix locationFix)
    {
        // The Location constructor needs a provider name, so a fix without one is labelled
        // LocationManager.NETWORK_PROVIDER. A null provider therefore comes back as that name
        // after a round trip.
        String tempProvider = locationFix.hasProvider() ? locationFix.getProvider() : LocationManager.NETWORK_PROVIDER;
        Location location = new Location(tempProvider);
        location.setLatitude(locationFix.getLatitude());
        location.setLongitude(locationFix.getLongitude());
        // Optional values are set only when present, so for the rest the new Location keeps its
        // not-set state and its has methods report false.
        if (locationFix.hasAltitude())
        {
            location.setAltitude(locationFix.getAltitude());
        }
        if (locationFix.hasBearing())
        {
            location.setBearing(locationFix.getBearing());
        }
        if (locationFix.hasSpeed())
        {
            location.setSpeed(locationFix.getSpeed());
        }
        // Accuracy is a primitive here with no absent state, so it is always set, including when
        // it is 0.
        location.setAccuracy(locationFix.getAccuracy());
        // These setters exist only from API 26 onward, so each shouldApply helper checks both the
        // platform level and the stored value.
        if (shouldApplyVerticalAccuracy(locationFix))
        {
            location.setVerticalAccuracyMeters(locationFix.getVerticalAccuracy());
        }
        if (shouldApplyBearingAccuracy(locationFix))
        {
            location.setBearingAccuracyDegrees(locationFix.getBearingAccuracy());
        }
        if (shouldApplySpeedAccuracy(locationFix))
        {
            location.setSpeedAccuracyMetersPerSecond(locationFix.getSpeedAccuracy());
        }
        location.setTime(locationFix.getTimestamp());
        return location;
    }

    /*
     * Private implementation
     */

    private static boolean supportsVerticalAccuracy(@NonNull Location location)
    {
        // The version check runs first, so short-circuiting keeps hasVerticalAccuracy from being
        // called on a platform level that lacks it. The two helpers below follow the same order.
        return Validator.isAboveOrEqualsAndroid26() && location.hasVerticalAccuracy();
    }

    private static boolean supportsBearingAccuracy(@NonNull Location location)
    {
        return Validator.isAboveOrEqualsAndroid26() && location.hasBearingAccuracy();
    }

    private static boolean supportsSpeedAccuracy(@NonNull Location location)
    {
        return Validator.isAboveOrEqualsAndroid26() && location.hasSpeedAccuracy();
    }

    private static boolean shouldApplyVerticalAccuracy(@NonNull LocationFix locationFix)
    {
        // This is the write-side gate: it tests the stored field of the fix rather than a
        // Location, again after the version check.
        return Validator.isAboveOrEqualsAndroid26() && locationFix.hasVerticalAccuracy();
    }

    private static boolean shouldApplyBearingAccuracy(@NonNull LocationFix locationFix)
    {
        return Validator.isAboveOrEqualsAndroid26() && locationFix.hasBearingAccuracy();
    }

    private static boolean shouldApplySpeedAccuracy(@NonNull LocationFix locationFix)
    {
        return Validator.isAboveOrEqualsAndroid26() && locationFix.hasSpeedAccuracy();
    }
}
