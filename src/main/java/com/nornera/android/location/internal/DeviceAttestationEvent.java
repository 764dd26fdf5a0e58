/*
 * Immutable event carrying device attestation values, created only through its Builder. Any of the
 * six fields may be null. equals and hashCode cover all six with null-safe checks, so two events
 * built with the same values are equal and hash alike.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

public class DeviceAttestationEvent implements Event
{

    private Long rootDetectionBitmap;

    private String deviceModel;

    private Boolean adTrackingEnabled;

    private VisitLocationParams lastLocation;

    private String recaptchaToken;

    private String attestationToken;

    /**
     * Each getter returns the stored value as is. The value is null when the matching Builder
     * setter was never called or was given null.
     */
    public Long getRootDetectionBitmap()
    {
        return rootDetectionBitmap;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public Boolean getAdTrackingEnabled()
    {
        return adTrackingEnabled;
    }

    public VisitLocationParams getLastLocation()
    {
        return lastLocation;
    }

    public String getRecaptchaToken()
    {
        return recaptchaToken;
    }

    public String getAttestationToken()
    {
        return attestationToken;
    }

    /**
     * Requires an exact class match through getClass, so a subclass instance is never equal.
     * Fields are compared null-safely: two nulls match, and null against a value does not.
     * lastLocation relies on VisitLocationParams.equals.
     */
    @Override
    public boolean equals( Object object )
    {
        if ( this == object )
        {
            return true;
        }
        if ( object == null || getClass() != object.getClass() )
        {
            return false;
        }

        DeviceAttestationEvent that = ( DeviceAttestationEvent ) object;

        if ( rootDetectionBitmap != null ? !rootDetectionBitmap.equals( that.rootDetectionBitmap ) : that.rootDetectionBitmap != null )
        {
            return false;
        }
        if ( deviceModel != null ? !deviceModel.equals( that.deviceModel ) : that.deviceModel != null )
        {
            return false;
        }
        if ( adTrackingEnabled != null ? !adTrackingEnabled.equals( that.adTrackingEnabled ) : that.adTrackingEnabled != null )
        {
            return false;
        }
        if ( lastLocation != null ? !lastLocation.equals( that.lastLocation ) : that.lastLocation != null )
        {
            return false;
        }
        if ( recaptchaToken != null ? !recaptchaToken.equals( that.recaptchaToken ) : that.recaptchaToken != null )
        {
            return false;
        }
        return attestationToken != null ? attestationToken.equals( that.attestationToken ) : that.attestationToken == null;

    }

    /**
     * Folds the six fields in the same order as equals, multiplying by 31 at each step, with null
     * contributing 0. For example, with only deviceModel set to "A" (hash 65), the result is 65 ×
     * 31⁴ = 60028865.
     */
    @Override
    public int hashCode()
    {
        int result = rootDetectionBitmap != null ? rootDetectionBitmap.hashCode() : 0;
        result = 31 * result + ( deviceModel != null ? deviceModel.hashCode() : 0 );
        result = 31 * result + ( adTrackingEnabled != null ? adTrackingEnabled.hashCode() : 0 );
        result = 31 * result + ( lastLocation != null ? lastLocation.hashCode() : 0 );
        result = 31 * result + ( recaptchaToken != null ? recaptchaToken.hashCode() : 0 );
        result = 31 * result + ( attestationToken != null ? attestationToken.hashCode() : 0 );
        return result;
    }

    /**
     * Copies the Builder's values at build time, so later setter calls on the same Builder don't
     * change this event.
     */
    private DeviceAttestationEvent( Builder builder )
    {
        rootDetectionBitmap = builder.rootDetectionBitmap;
        deviceModel = builder.deviceModel;
        adTrackingEnabled = builder.adTrackingEnabled;
        lastLocation = builder.lastLocation;
        recaptchaToken = builder.recaptchaToken;
        attestationToken = builder.attestationToken;
    }

    /**
     * Setters return the Builder for chaining, and unset fields stay null. build can be called
     * repeatedly, and each call creates a new event from the current values.
     */
    public static class Builder
    {
        private Long rootDetectionBitmap;

        private String deviceModel;

        private Boolean adTrackingEnabled;

        private VisitLocationParams lastLocation;

        private String recaptchaToken;

        private String attestationToken;

        public Builder setRootDetectionBitmap( Long rootDetectionBitmap )
        {
            this.rootDetectionBitmap = rootDetectionBitmap;

            return this;
        }

        public Builder setDeviceModel( String deviceModel )
        {
            this.deviceModel = deviceModel;

            return this;
        }

        public Builder setAdTrackingEnabled( Boolean adTrackingEnabled )
        {
            this.adTrackingEnabled = adTrackingEnabled;

            return this;
        }

        public Builder setLastLocation( VisitLocationParams lastLocation )
        {
            this.lastLocation = lastLocation;

            return this;
        }

        public Builder setRecaptchaToken( String recaptchaToken )
        {
            this.recaptchaToken = recaptchaToken;

            return this;
        }

        public Builder setAttestationToken( String attestationToken )
        {
            this.attestationToken = attestationToken;

            return this;
        }

        public DeviceAttestationEvent build()
        {
            return new DeviceAttestationEvent( this );
        }
    }
}
