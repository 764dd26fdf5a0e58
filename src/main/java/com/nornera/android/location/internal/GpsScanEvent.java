/*
 * Event carrying one location fix together with two flags: whether the scan was active and whether
 * the location was mocked. It is built through the nested Builder and compared by value across all
 * three fields.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class GpsScanEvent implements Event
{

    //Region Members
    // ********************************************************************************************

    private LocationFix gpsFix;
    /**
     * Has no getter here, yet it still takes part in equals, hashCode and toString, so two events
     * with the same fix differ if only this flag differs.
     */
    private boolean activeScan;
    private boolean mockedLocation;

    //Region Constructors
    // ********************************************************************************************

    private GpsScanEvent( Builder builder)
    {
        // Copies the Builder's values once; later setter calls on the same Builder do not reach
        // events already built.
        this.gpsFix = builder.gpsFix;
        this.activeScan = builder.activeScan;
        this.mockedLocation = builder.mockedLocation;
    }

    //Region Getters
    // ********************************************************************************************
    public LocationFix getGpsFix()
    {
        return gpsFix;
    }

    public boolean getMockedLocation()
    {
        return mockedLocation;
    }

    //Region Equals
    // ********************************************************************************************


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        GpsScanEvent that = ( GpsScanEvent ) o;

        // Checks the boolean flags first, then the fix null-safely, deferring to LocationFix's own
        // equals.
        if ( activeScan != that.activeScan ) return false;
        if ( mockedLocation != that.mockedLocation ) return false;
        return gpsFix != null ? gpsFix.equals( that.gpsFix ) : that.gpsFix == null;
    }


    @Override
    public int hashCode()
    {
        int result = gpsFix != null ? gpsFix.hashCode() : 0;
        // Booleans fold in as 1 or 0. For a null fix with activeScan true and mockedLocation
        // false, the result is (0*31+1)*31+0 = 31.
        result = 31 * result + ( activeScan ? 1 : 0 );
        result = 31 * result + ( mockedLocation ? 1 : 0 );
        return result;
    }


    @NonNull
    @Override
    public String toString()
    {
        return "GpsScanEvent{"
                + "gpsFix=" + gpsFix
                + ", activeScan=" + activeScan
                + ", mockedLocation=" + mockedLocation
                + '}';
    }

    // Region Builder
    // ********************************************************************************************


    public static class Builder
    {

        /**
         * Unset flags default to false and an unset fix stays null; build() checks none of them.
         */
        private LocationFix gpsFix;
        private boolean activeScan;
        private boolean mockedLocation;


        public Builder setGpsFix( LocationFix gpsFix )
        {
            this.gpsFix = gpsFix;
            return this;
        }

        public Builder setActiveScan( boolean activeScan )
        {
            this.activeScan = activeScan;
            return this;
        }

        public Builder setMockedLocation( boolean mockedLocation )
        {
            this.mockedLocation = mockedLocation;
            return this;
        }


        public GpsScanEvent build()
        {
            return new GpsScanEvent( this );
        }
    }

}
