/*
 * Immutable geofence value made only through its Builder, holding ten nullable boxed fields: id,
 * circle center and radius, expiration, three transition settings and two delays. The constructor
 * copies the builder's field values at build time, so later changes to the builder do not reach an
 * object already built. equals and hashCode cover all ten fields with null-safe comparisons, so
 * two geofences with the same id but any other difference are unequal. No field is checked here.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

/**
 * Custom data model representing a geofence.
 */
public class InLocoGeofence
{

    // Private members -----------------------------------------------------------------------------

    private final String id;
    /**
     * Boxed so any field can stay null; buildGeofence skips null fields and sets the circle only
     * when latitude, longitude and radius are all present.
     */
    private final Double latitude;
    private final Double longitude;
    private final Double radius;
    private final Integer triggeringTransitionTypes;
    private final Integer initialTriggerTransitions;
    /**
     * Stored and compared, but not used when building the Play Services geofence.
     */
    private final Integer monitoredTransitions;
    /**
     * An absolute time on the SystemClock.elapsedRealtime clock, not a duration.
     */
    private final Long expirationDate;
    private final Integer loiteringDelay;
    private final Integer responsivenessDelay;

    // Constructors --------------------------------------------------------------------------------

    private InLocoGeofence(Builder builder)
    {
        // Copies values rather than keeping the builder, so the same builder can be changed and
        // built again.
        id = builder.id;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDate = builder.expirationDate;
        triggeringTransitionTypes = builder.triggeringTransitionTypes;
        initialTriggerTransitions = builder.initialTriggerTransitions;
        monitoredTransitions = builder.monitoredTransitions;
        loiteringDelay = builder.loiteringDelay;
        responsivenessDelay = builder.responsivenessDelay;
    }

    // Public Methods ------------------------------------------------------------------------------

    public String getId()
    {
        return id;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public Double getRadius()
    {
        return radius;
    }

    public Long getExpirationDate()
    {
        return expirationDate;
    }

    public Integer getTriggeringTransitionTypes()
    {
        return triggeringTransitionTypes;
    }

    public Integer getInitialTriggerTransitions()
    {
        return initialTriggerTransitions;
    }

    /**
     * Package-private, unlike the other getters; GeofenceDatabase reads it when storing.
     */
    Integer getMonitoredTransitions()
    {
        return monitoredTransitions;
    }

    public Integer getLoiteringDelay()
    {
        return loiteringDelay;
    }

    public Integer getResponsivenessDelay()
    {
        return responsivenessDelay;
    }

    /**
     * Returns a new builder each time, with every field null.
     */
    public static Builder builder()
    {
        return new InLocoGeofence.Builder();
    }

    // Callbacks -----------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InLocoGeofence that = (InLocoGeofence) o;

        // Each field uses a null-safe comparison in which null equals only null.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
            return false;
        if (radius != null ? !radius.equals(that.radius) : that.radius != null) return false;
        if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null) return false;
        if (triggeringTransitionTypes != null ? !triggeringTransitionTypes.equals(that.triggeringTransitionTypes) : that.triggeringTransitionTypes != null)
            return false;
        if (initialTriggerTransitions != null ? !initialTriggerTransitions.equals(that.initialTriggerTransitions) : that.initialTriggerTransitions != null)
            return false;
        if (monitoredTransitions != null ? !monitoredTransitions.equals(that.monitoredTransitions) : that.monitoredTransitions != null)
            return false;
        if (loiteringDelay != null ? !loiteringDelay.equals(that.loiteringDelay) : that.loiteringDelay != null)
            return false;
        return responsivenessDelay != null ? responsivenessDelay.equals(that.responsivenessDelay) : that.responsivenessDelay == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the same ten fields as equals, in the same order, with null as 0 and multiplier
        // 31, so equal objects hash equally; with only id set the result is id.hashCode()
        // multiplied by 31 nine times.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (radius != null ? radius.hashCode() : 0);
        result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
        result = 31 * result + (triggeringTransitionTypes != null ? triggeringTransitionTypes.hashCode() : 0);
        result = 31 * result + (initialTriggerTransitions != null ? initialTriggerTransitions.hashCode() : 0);
        result = 31 * result + (monitoredTransitions != null ? monitoredTransitions.hashCode() : 0);
        result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
        result = 31 * result + (responsivenessDelay != null ? responsivenessDelay.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        // Lists all ten fields in declaration order; null values print as null.
        return "InLocoGeofence{" +
            "id='" + id + '\'' +
            ", latitude=" + latitude +
            ", longitude=" + longitude +
            ", radius=" + radius +
            ", expirationDate=" + expirationDate +
            ", triggeringTransitionTypes=" + triggeringTransitionTypes +
            ", initialTriggerTransitions=" + initialTriggerTransitions +
            ", monitoredTransitions=" + monitoredTransitions +
            ", loiteringDelay=" + loiteringDelay +
            ", responsivenessDelay=" + responsivenessDelay +
            '}';
    }

    // Nested Classes ------------------------------------------------------------------------------

    /**
     * A Builder for InLocoGeofence.
     */
    public static class Builder
    {

        /**
         * Fields are public and mutable, so they can be set directly as well as through the
         * chaining setters.
         */
        public String id;
        public Double latitude;
        public Double longitude;
        public Double radius;
        public Integer triggeringTransitionTypes;
        public Integer initialTriggerTransitions;
        public Integer monitoredTransitions;
        public Long expirationDate;
        public Integer loiteringDelay;
        public Integer responsivenessDelay;

        /**
         * No validation: any combination, including all nulls, builds, and each call returns a new
         * object.
         */
        public InLocoGeofence build()
        {
            return new InLocoGeofence(this);
        }

        /**
         * Every setter returns this so calls can be chained; readGeofences sets each field in turn
         * before build.
         */
        public Builder setId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder setLatitude(Double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(Double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        public Builder setRadius(Double radius)
        {
            this.radius = radius;
            return this;
        }

        /** Must be related to SystemClock.elapsedRealtime() */
        public Builder setExpirationDate(Long expirationDate)
        {
            this.expirationDate = expirationDate;
            return this;
        }

        public Builder setTriggeringTransitionTypes(Integer triggeringTransitionTypes)
        {
            this.triggeringTransitionTypes = triggeringTransitionTypes;
            return this;
        }

        public Builder setInitialTriggerTransitions(Integer initialTriggerTransitions)
        {
            this.initialTriggerTransitions = initialTriggerTransitions;
            return this;
        }

        public Builder setMonitoredTransitions(Integer monitoredTransitions)
        {
            this.monitoredTransitions = monitoredTransitions;
            return this;
        }

        public Builder setLoiteringDelay(Integer loiteringDelay)
        {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public Builder setResponsivenessDelay(Integer responsivenessDelay)
        {
            this.responsivenessDelay = responsivenessDelay;
            return this;
        }
    }

}
