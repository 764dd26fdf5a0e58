/*
 * Immutable event holding a travelled distance, a movement duration, an average velocity and a
 * geofence radius, created through its Builder. The Builder can also start from an existing event
 * to derive a changed copy. Equality compares doubles with Double.compare, and hashCode folds each
 * value's 64 bits into the result.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class PredictedGeofenceEvent implements Event
{
    private double distance;

    private long movementDuration;

    private double averageVelocity;

    private double geofenceRadius;

    /**
     * Copies the Builder's values, so later setter calls don't affect this event.
     */
    private PredictedGeofenceEvent( Builder builder )
    {
        distance = builder.distance;
        movementDuration = builder.movementDuration;
        averageVelocity = builder.averageVelocity;
        geofenceRadius = builder.geofenceRadius;
    }

    public double getDistance()
    {
        return distance;
    }

    public long getMovementDuration()
    {
        return movementDuration;
    }

    public double getAverageVelocity()
    {
        return averageVelocity;
    }

    public double getGeofenceRadius()
    {
        return geofenceRadius;
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==. It also
     * matches how hashCode derives bits, keeping the two consistent.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        PredictedGeofenceEvent event = ( PredictedGeofenceEvent ) o;

        if ( Double.compare( event.distance, distance ) != 0 )
        {
            return false;
        }
        if ( movementDuration != event.movementDuration )
        {
            return false;
        }
        if ( Double.compare( event.averageVelocity, averageVelocity ) != 0 )
        {
            return false;
        }
        return Double.compare( event.geofenceRadius, geofenceRadius ) == 0;

    }

    /**
     * Each 64-bit value is folded by XOR of its high and low halves, then combined with the usual
     * factor of 31. For example, with every field 0 except a movementDuration of 5, the steps give
     * 5, then 155, then 4805.
     */
    @Override
    public int hashCode()
    {
        int result;
        long temp;
        temp = Double.doubleToLongBits( distance );
        result = ( int ) ( temp ^ ( temp >>> 32 ) );
        result = 31 * result + ( int ) ( movementDuration ^ ( movementDuration >>> 32 ) );
        temp = Double.doubleToLongBits( averageVelocity );
        result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
        temp = Double.doubleToLongBits( geofenceRadius );
        result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Lists all four values for logging.
        return "PredictedGeofenceEvent{" +
                "distance=" + distance +
                ", movementDuration=" + movementDuration +
                ", averageVelocity=" + averageVelocity +
                ", geofenceRadius=" + geofenceRadius +
                '}';
    }

    /**
     * Any field not set stays 0.
     */
    public static class Builder
    {
        private double distance;

        private long movementDuration;

        private double averageVelocity;

        private double geofenceRadius;

        public Builder()
        {

        }

        /**
         * Starts from an existing event's values. For example, new
         * Builder(e).setGeofenceRadius(200).build() differs from e only in its radius.
         */
        public Builder( @NonNull PredictedGeofenceEvent event )
        {
            this.distance = event.getDistance();
            this.movementDuration = event.getMovementDuration();
            this.averageVelocity = event.getAverageVelocity();
            this.geofenceRadius = event.getGeofenceRadius();
        }

        public Builder setDistance( double distance )
        {
            this.distance = distance;

            return this;
        }

        public Builder setMovementDuration( long movementDuration )
        {
            this.movementDuration = movementDuration;

            return this;
        }

        public Builder setAverageVelocity( double averageVelocity )
        {
            this.averageVelocity = averageVelocity;

            return this;
        }

        public Builder setGeofenceRadius( double geofenceRadius )
        {
            this.geofenceRadius = geofenceRadius;

            return this;
        }

        public PredictedGeofenceEvent build()
        {
            return new PredictedGeofenceEvent( this );
        }
    }
}
