/*
 * Immutable record of one Bluetooth scan hit, holding its address, signal strength, name, UUID and
 * optional major and minor numbers. It is assembled through the nested Builder and compared by
 * value across every field. The private constructor copies the Builder's fields once, so later
 * changes to the Builder do not alter results already built.
 */
package com.nornera.android.location.internal;

public class BluetoothScanResult
{

    // Region Members
    // ********************************************************************************************

    private String address;
    /**
     * Primitive field: a result built without setRssi carries 0, which equals cannot tell apart
     * from a real reading of 0.
     */
    private int rssi;
    private String name;
    private String uuid;
    /**
     * Boxed so that a result without these values holds null; equals and hashCode treat null as a
     * value of its own.
     */
    private Integer major;
    private Integer minor;

    // Region Constructors
    // ********************************************************************************************

    private BluetoothScanResult( Builder builder )
    {
        this.address = builder.address;
        this.rssi = builder.rssi;
        this.name = builder.name;
        this.uuid = builder.uuid;
        this.major = builder.major;
        this.minor = builder.minor;
    }

    // Region Getters
    // ********************************************************************************************


    public String getAddress()
    {
        return address;
    }

    public int getRssi()
    {
        return rssi;
    }

    public String getName()
    {
        return name;
    }

    public String getUuid()
    {
        return uuid;
    }

    public Integer getMajor()
    {
        return major;
    }

    public Integer getMinor()
    {
        return minor;
    }

    // Region Equals, hashCode & toString
    // ********************************************************************************************

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        BluetoothScanResult that = ( BluetoothScanResult ) o;

        // Compares the cheap primitive first, then each reference field null-safely: two nulls
        // match, while a null and a non-null do not.
        if ( rssi != that.rssi ) return false;
        if ( address != null ? !address.equals( that.address ) : that.address != null )
            return false;
        if ( name != null ? !name.equals( that.name ) : that.name != null ) return false;
        if ( uuid != null ? !uuid.equals( that.uuid ) : that.uuid != null ) return false;
        if ( major != null ? !major.equals( that.major ) : that.major != null ) return false;
        return minor != null ? minor.equals( that.minor ) : that.minor == null;
    }


    @Override
    public int hashCode()
    {
        // Standard 31-multiplier fold over the same six fields that equals uses, with null
        // contributing 0. For example, a null address and rssi -60 give 31*0 + -60 = -60 after the
        // second step.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + rssi;
        result = 31 * result + ( name != null ? name.hashCode() : 0 );
        result = 31 * result + ( uuid != null ? uuid.hashCode() : 0 );
        result = 31 * result + ( major != null ? major.hashCode() : 0 );
        result = 31 * result + ( minor != null ? minor.hashCode() : 0 );
        return result;
    }


    @Override
    public String toString()
    {
        // Wraps the string fields in single quotes and prints absent values as null.
        return "BluetoothScanResult{" +
                "address='" + address + '\'' +
                ", rssi=" + rssi +
                ", name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                '}';
    }

    // Region Builder
    // ********************************************************************************************

    public static class Builder
    {

        private String address;
        private int rssi;
        private String name;
        private String uuid;
        private Integer major;
        private Integer minor;


        /**
         * Each setter returns this so calls can be chained; String and Integer fields that are
         * never set stay null.
         */
        public Builder setAddress( String address )
        {
            this.address = address;
            return this;
        }


        public Builder setRssi( int rssi )
        {
            this.rssi = rssi;
            return this;
        }


        public Builder setName( String name )
        {
            this.name = name;
            return this;
        }


        public Builder setUuid( String uuid )
        {
            this.uuid = uuid;
            return this;
        }


        public Builder setMajor( Integer major )
        {
            this.major = major;
            return this;
        }


        public Builder setMinor( Integer minor )
        {
            this.minor = minor;
            return this;
        }


        /**
         * May be called more than once; each call yields a new result holding the Builder's
         * current values.
         */
        public BluetoothScanResult build()
        {
            return new BluetoothScanResult( this );
        }

    }

}
