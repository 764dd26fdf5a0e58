/*
 * Copies the fields of an Android Wi-Fi ScanResult into a value object with field-by-field equals
 * and hashCode, so that scans can be compared by content. fromScanResult is the only way to get an
 * instance, since both the constructor and the Builder are private. Fields that need a newer
 * platform level are left null when the Validator checks fail. A null then counts as a value that
 * matches only null.
 */
package com.nornera.android.location.internal;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

public class ComparableScanResult
{

    //Region Members
    // ********************************************************************************************

    private String ssid;
    private String bssid;
    private String capabilities;
    /**
     * Signal level takes part in equality, so the same access point seen at a different strength
     * counts as a different result.
     */
    private int level;
    private int frequency;
    private CharSequence venueName;
    /**
     * Boxed so that it can hold null when the timestamp is not read. When it is present, a new
     * timestamp alone makes an otherwise identical result unequal.
     */
    private Long timestamp;
    private Integer channelWidth;


    /**
     * input must not be null, since its fields are read directly. The timestamp is read only when
     * isAboveOrEqualsAndroid17() holds, and venueName and channelWidth only when
     * isAboveOrEqualsAndroid23() holds; otherwise each is stored as null.
     */
    public static ComparableScanResult fromScanResult( ScanResult input )
    {
        return new Builder()
                .setSsid( input.SSID )
                .setBssid( input.BSSID )
                .setCapabilities( input.capabilities )
                .setLevel( input.level )
                .setFrequency( input.frequency )
                .setTimestamp( Validator.isAboveOrEqualsAndroid17() ? input.timestamp : null )
                .setVenueName( Validator.isAboveOrEqualsAndroid23() ? input.venueName : null )
                .setChannelWidth( Validator.isAboveOrEqualsAndroid23() ? input.channelWidth : null )
                .build();
    }


    private ComparableScanResult( Builder builder )
    {
        ssid = builder.ssid;
        bssid = builder.bssid;
        capabilities = builder.capabilities;
        level = builder.level;
        frequency = builder.frequency;
        venueName = builder.venueName;
        timestamp = builder.timestamp;
        channelWidth = builder.channelWidth;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        ComparableScanResult that = ( ComparableScanResult ) o;

        // Primitive fields are checked first as a cheap early exit, then each reference field
        // null-safely. venueName uses the CharSequence's own equals, so how it matches depends on
        // the concrete type the platform supplies.
        if ( level != that.level ) return false;
        if ( frequency != that.frequency ) return false;
        if ( ssid != null ? !ssid.equals( that.ssid ) : that.ssid != null )
            return false;
        if ( bssid != null ? !bssid.equals( that.bssid ) : that.bssid != null )
            return false;
        if ( capabilities != null ? !capabilities.equals( that.capabilities ) : that.capabilities != null )
            return false;
        if ( venueName != null ? !venueName.equals( that.venueName ) : that.venueName != null )
            return false;
        if ( timestamp != null ? !timestamp.equals( that.timestamp ) : that.timestamp != null )
            return false;
        return channelWidth != null ? channelWidth.equals( that.channelWidth ) : that.channelWidth == null;
    }


    @Override
    public int hashCode()
    {
        // Folds the same eight fields that equals checks, using multiplier 31 with nulls
        // contributing 0, so results that are equal field by field hash alike.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + ( bssid != null ? bssid.hashCode() : 0 );
        result = 31 * result + ( capabilities != null ? capabilities.hashCode() : 0 );
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + ( venueName != null ? venueName.hashCode() : 0 );
        result = 31 * result + ( timestamp != null ? timestamp.hashCode() : 0 );
        result = 31 * result + ( channelWidth != null ? channelWidth.hashCode() : 0 );
        return result;
    }


    @NonNull
    @Override
    public String toString()
    {
        // Lists all eight fields, and absent ones print as null.
        return "ComparableScanResult{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", capabilities='" + capabilities + '\'' +
                ", level=" + level +
                ", frequency=" + frequency +
                ", venueName=" + venueName +
                ", timestamp=" + timestamp +
                ", channelWidth=" + channelWidth +
                '}';
    }

    /**
     * Private, so only fromScanResult can drive it. Setters chain by returning this, and anything
     * not set stays at its default of null or 0.
     */
    private static class Builder
    {

        private String ssid;
        private String bssid;
        private String capabilities;
        private int level;
        private int frequency;
        private CharSequence venueName;
        private Long timestamp;
        private Integer channelWidth;


        private Builder setSsid( String ssid )
        {
            this.ssid = ssid;
            return this;
        }


        private Builder setBssid( String bssid )
        {
            this.bssid = bssid;
            return this;
        }


        private Builder setCapabilities( String capabilities )
        {
            this.capabilities = capabilities;
            return this;
        }


        private Builder setLevel( int level )
        {
            this.level = level;
            return this;
        }


        private Builder setFrequency( int frequency )
        {
            this.frequency = frequency;
            return this;
        }


        private Builder setVenueName( CharSequence venueName )
        {
            this.venueName = venueName;
            return this;
        }


        private Builder setTimestamp( Long timestamp )
        {
            this.timestamp = timestamp;
            return this;
        }


        private Builder setChannelWidth( Integer channelWidth )
        {
            this.channelWidth = channelWidth;
            return this;
        }


        private ComparableScanResult build()
        {
            return new ComparableScanResult( this );
        }

    }
}
