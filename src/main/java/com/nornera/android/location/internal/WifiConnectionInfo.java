/*
 * Snapshot of the wifi link the device is currently on, built through WifiConnectionInfoBuilder or
 * from a platform WifiInfo by fromWifiInfo. fromWifiInfo evens out two platform differences: the
 * SSID loses its surrounding quotes on API 17 and above, and frequency is -1 below API 21, where
 * WifiInfo has no getFrequency. Equality covers all five fields, so two readings of the same
 * network with different signal strength are not equal.
 */
package com.nornera.android.location.internal;

import android.net.wifi.WifiInfo;
import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

public class WifiConnectionInfo
{
    private String bssid;

    private String ssid;

    private int rssi;

    /**
     * -1 when the platform level cannot report it; otherwise the value of WifiInfo.getFrequency,
     * in MHz.
     */
    private int frequency;

    private int linkSpeed;

    public static class WifiConnectionInfoBuilder
    {
        private String bssid;

        private String ssid;

        private int rssi;

        private int frequency;

        private int linkSpeed;

        public WifiConnectionInfoBuilder setBssid(String bssid)
        {
            this.bssid = bssid;
            return this;
        }

        public WifiConnectionInfoBuilder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public WifiConnectionInfoBuilder setRssi(int rssi)
        {
            this.rssi = rssi;
            return this;
        }

        public WifiConnectionInfoBuilder setFrequency(int frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public WifiConnectionInfoBuilder setLinkSpeed(int linkSpeed)
        {
            this.linkSpeed = linkSpeed;
            return this;
        }

        public WifiConnectionInfo build()
        {
            return new WifiConnectionInfo(this);
        }
    }

    /**
     * Copies the builder fields as they are, so unset strings stay null and unset ints stay 0.
     */
    private WifiConnectionInfo(@NonNull WifiConnectionInfoBuilder wifiConnectionInfoBuilder)
    {
        bssid = wifiConnectionInfoBuilder.bssid;
        ssid = wifiConnectionInfoBuilder.ssid;
        rssi = wifiConnectionInfoBuilder.rssi;
        frequency = wifiConnectionInfoBuilder.frequency;
        linkSpeed = wifiConnectionInfoBuilder.linkSpeed;
    }

    /**
     * Package-private and expects a non-null WifiInfo; WifiManagerSource filters out empty
     * connections before calling it.
     */
    static WifiConnectionInfo fromWifiInfo(@NonNull WifiInfo wifiInfo)
    {
        return new WifiConnectionInfoBuilder()
                .setBssid(wifiInfo.getBSSID())
                .setSsid(stripQuotes(wifiInfo.getSSID()))
                .setRssi(wifiInfo.getRssi())
                .setFrequency(Validator.isAboveOrEqualsToAndroid21() ? wifiInfo.getFrequency() : -1)
                .setLinkSpeed(wifiInfo.getLinkSpeed())
                .build();
    }

    public String getBssid()
    {
        return bssid;
    }

    public int getLinkSpeed()
    {
        return linkSpeed;
    }

    public String getSsid()
    {
        return ssid;
    }

    public int getRssi()
    {
        return rssi;
    }

    public int getFrequency()
    {
        return frequency;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        WifiConnectionInfo that = (WifiConnectionInfo) o;

        if (rssi != that.rssi)
        {
            return false;
        }
        if (frequency != that.frequency)
        {
            return false;
        }
        if (linkSpeed != that.linkSpeed)
        {
            return false;
        }
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
        {
            return false;
        }
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
    }

    @Override
    public int hashCode()
    {
        // Fields are mixed by multiplying the running total by 31 before each addition, and null
        // strings contribute 0.
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + rssi;
        result = 31 * result + frequency;
        result = 31 * result + linkSpeed;
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "WifiInfo{"
                + "bssid='" + bssid + '\''
                + ", ssid='" + ssid + '\''
                + ", level=" + rssi
                + ", frequency=" + frequency
                + ", linkSpeed=" + linkSpeed
                + '}';
    }

    /*
     * Private implementation
     */

    private static String stripQuotes(String ssid)
    {
        // From API 17, WifiInfo.getSSID wraps a UTF-8 name in double quotes. Example: "Cafe" with
        // its quotes becomes Cafe. Null, names without a quote at both ends, and every name below
        // API 17 are returned unchanged.
        if (ssid != null && Validator.isAboveOrEqualsAndroid17()
                && ssid.startsWith("\"") && ssid.endsWith("\""))
        {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

}
