/*
 * Immutable record of what woke the location component: a trigger type, a timestamp, an optional
 * alarm origin and optional transition types. It is built through its Builder, and
 * LocationAlarmScheduler.handleAction sets only the first three. equals, hashCode and toString
 * cover all five fields.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class WakeUpTriggerEvent implements Event
{
    private String triggerType;

    private long timestamp;

    private String alarmOrigin;

    /**
     * Integer rather than int, so an unset transition type stays null and is distinct from 0.
     */
    private Integer geofenceTransitionType;

    private Integer activityTransitionType;

    /**
     * Copies the Builder's values, so later setter calls on the same Builder don't change this
     * event.
     */
    private WakeUpTriggerEvent( Builder builder )
    {
        triggerType = builder.triggerType;
        timestamp = builder.timestamp;
        alarmOrigin = builder.alarmOrigin;
        geofenceTransitionType = builder.geofenceTransitionType;
        activityTransitionType = builder.activityTransitionType;
    }

    public String getTriggerType()
    {
        return triggerType;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getAlarmOrigin()
    {
        return alarmOrigin;
    }

    public Integer getGeofenceTransitionType()
    {
        return geofenceTransitionType;
    }

    public Integer getActivityTransitionType()
    {
        return activityTransitionType;
    }

    /**
     * The primitive timestamp is compared first. The string and Integer fields are compared
     * null-safely, with two nulls counting as equal.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        WakeUpTriggerEvent that = ( WakeUpTriggerEvent ) o;

        if ( timestamp != that.timestamp ) return false;
        if ( triggerType != null ? !triggerType.equals( that.triggerType ) : that.triggerType != null )
            return false;
        if ( alarmOrigin != null ? !alarmOrigin.equals( that.alarmOrigin ) : that.alarmOrigin != null )
            return false;
        if ( geofenceTransitionType != null ? !geofenceTransitionType.equals( that.geofenceTransitionType ) : that.geofenceTransitionType != null )
            return false;
        return activityTransitionType != null ? activityTransitionType.equals( that.activityTransitionType ) : that.activityTransitionType == null;

    }

    /**
     * The timestamp's 64 bits are folded by XOR of its halves before being combined. For example,
     * a timestamp of 1 with every other field null gives 31 × 1 = 31 after the second step, then
     * 31³ = 29791 after the remaining three steps.
     */
    @Override
    public int hashCode()
    {
        int result = triggerType != null ? triggerType.hashCode() : 0;
        result = 31 * result + ( int ) ( timestamp ^ ( timestamp >>> 32 ) );
        result = 31 * result + ( alarmOrigin != null ? alarmOrigin.hashCode() : 0 );
        result = 31 * result + ( geofenceTransitionType != null ? geofenceTransitionType.hashCode() : 0 );
        result = 31 * result + ( activityTransitionType != null ? activityTransitionType.hashCode() : 0 );
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes, so a missing origin prints as 'null'.
        return "WakeUpTriggerEvent{" +
                "triggerType='" + triggerType + '\'' +
                ", timestamp=" + timestamp +
                ", alarmOrigin='" + alarmOrigin + '\'' +
                ", geofenceTransitionType=" + geofenceTransitionType +
                ", activityTransitionType=" + activityTransitionType +
                '}';
    }

    /**
     * An unset timestamp stays 0 and every other unset field stays null. Setters return the
     * Builder for chaining.
     */
    public static class Builder
    {
        private String triggerType;

        private long timestamp;

        private String alarmOrigin;

        private Integer geofenceTransitionType;

        private Integer activityTransitionType;

        public Builder setTriggerType( String triggerType )
        {
            this.triggerType = triggerType;

            return this;
        }

        public Builder setTimestamp( long timestamp )
        {
            this.timestamp = timestamp;

            return this;
        }

        public Builder setAlarmOrigin( String alarmOrigin )
        {
            this.alarmOrigin = alarmOrigin;

            return this;
        }

        public Builder setGeofenceTransitionType( Integer geofenceTransitionType )
        {
            this.geofenceTransitionType = geofenceTransitionType;

            return this;
        }

        public Builder setActivityTransitionType( Integer activityTransitionType )
        {
            this.activityTransitionType = activityTransitionType;

            return this;
        }

        public WakeUpTriggerEvent build()
        {
            return new WakeUpTriggerEvent( this );
        }
    }
}
