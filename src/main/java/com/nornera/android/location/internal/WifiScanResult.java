/*
 * Turns one platform ScanResult into a plain value with equals and hashCode, built through
 * fromScanResult or a WifiScanResultBuilder. fromScanResult lowercases the BSSID, flags
 * authentication by searching the capabilities text for WPA or WEP, converts the scan timestamp to
 * wall-clock milliseconds, and maps the channel width code to a name. Fields the running platform
 * lacks are left out: timestamp needs API 17, while venue name, channel width and the RTT
 * responder flag need API 23. When they are left out, timestamp, venue name and the RTT flag are
 * null and the channel width is "unknown".
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiScanResult
{
    /**
     * find() looks for either word anywhere in the text, so "[WPA2-PSK-CCMP][ESS]" matches through
     * its WPA prefix while "[ESS]" does not. The pattern is package-visible for tests.
     */
    @VisibleForTesting
    static final Pattern securityPattern = Pattern.compile("(WPA)|(WEP)");

    private String ssid;

    private String bssid;

    private int level;

    private int frequency;

    private boolean connected;

    private boolean authenticationEnabled;

    private String venueName;

    /**
     * Wall-clock milliseconds from convertTimestamp, or null on platform levels without
     * ScanResult.timestamp.
     */
    private Long timestamp;

    /**
     * Never null after construction: the constructor replaces a null from the builder with
     * "unknown", so getChannelWidth keeps its NonNull promise.
     */
    private String channelWidth;

    /**
     * Boxed so that null means unknown below API 23, rather than false.
     */
    private Boolean wifiRttResponder;

    private WifiScanResult(WifiScanResultBuilder builder)
    {
        ssid = builder.ssid;
        bssid = builder.bssid;
        level = builder.level;
        frequency = builder.frequency;
        connected = builder.connected;
        authenticationEnabled = builder.authenticationEnabled;
        venueName = builder.venueName;
        timestamp = builder.timestamp;
        this.channelWidth = builder.channelWidth != null ? builder.channelWidth : "unknown";
        wifiRttResponder = builder.wifiRttResponder;
    }

    /**
     * The caller supplies isConnectedNetwork; nothing here compares the result with the current
     * connection.
     */
    @SuppressLint("NewApi")
    public static WifiScanResult fromScanResult(ScanResult result, boolean isConnectedNetwork)
    {
        // Locale.US keeps lowercasing independent of the device locale, so "AA:BB" always becomes
        // "aa:bb" and the same access point gives the same string for equals and hashCode.
        WifiScanResultBuilder builder = new WifiScanResultBuilder()
                .setSsid(result.SSID)
                .setBssid(result.BSSID != null ? result.BSSID.toLowerCase(Locale.US) : null)
                .setLevel(result.level)
                .setFrequency(result.frequency)
                .setConnected(isConnectedNetwork)
                .setAuthenticationEnabled(matchesPattern(result.capabilities, securityPattern))
                .setChannelWidth(isChannelWidthSupported() ? channelWidthName(result.channelWidth) : "unknown")
                .setWifiRttResponder(isRttSupported() ? result.is80211mcResponder() : null);
        // Timestamp and venue name are set only on supported levels. Below those levels the
        // builder fields stay null instead of reading fields the platform lacks.
        if (isTimestampSupported())
        {
            builder.setTimestamp(convertTimestamp(result.timestamp));
        }
        if (isVenueNameSupported())
        {
            // The platform holds venueName as a CharSequence, so it is stored as a String for
            // equals and hashCode.
            builder.setVenueName(result.venueName != null ? result.venueName.toString() : null);
        }
        return builder.build();
    }

    public String getSsid()
    {
        return ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public int getLevel()
    {
        return level;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isAuthenticationEnabled()
    {
        return authenticationEnabled;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getVenueName()
    {
        return venueName;
    }

    public boolean hasTimestamp()
    {
        return timestamp != null;
    }

    @NonNull
    public String getChannelWidth() { return channelWidth; }

    public Boolean getWifiRttResponder() { return wifiRttResponder; }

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

        WifiScanResult that = (WifiScanResult) o;

        // Every field takes part, including level and timestamp, so two scans of the same access
        // point at different moments are usually unequal.
        if (level != that.level)
        {
            return false;
        }
        if (frequency != that.frequency)
        {
            return false;
        }
        if (connected != that.connected)
        {
            return false;
        }
        if (authenticationEnabled != that.authenticationEnabled)
        {
            return false;
        }
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null)
        {
            return false;
        }
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
        {
            return false;
        }
        if (venueName != null ? !venueName.equals(that.venueName) : that.venueName != null)
        {
            return false;
        }
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
        {
            return false;
        }
        if (channelWidth != null ? !channelWidth.equals(that.channelWidth) : that.channelWidth != null)
        {
            return false;
        }
        return wifiRttResponder != null ? wifiRttResponder.equals(that.wifiRttResponder) : that.wifiRttResponder == null;
    }

    @Override
    public int hashCode()
    {
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (authenticationEnabled ? 1 : 0);
        result = 31 * result + (venueName != null ? venueName.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (channelWidth != null ? channelWidth.hashCode() : 0);
        result = 31 * result + (wifiRttResponder != null ? wifiRttResponder.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        return "NetworkScanResult{"
                + "ssid='" + ssid + '\''
                + ", bssid='" + bssid + '\''
                + ", level=" + level
                + ", frequency=" + frequency
                + ", connected=" + connected
                + ", authenticationEnabled=" + authenticationEnabled
                + ", venueName='" + venueName + '\''
                + ", timestamp=" + timestamp
                + ", channelWidth='" + channelWidth + '\''
                + ", wifiRttResponder=" + wifiRttResponder
                + '}';
    }

    /**
     * No field is required; the only default applied at build time is the channel width.
     */
    public static class WifiScanResultBuilder
    {
        private String ssid;

        private String bssid;

        private int level;

        private int frequency;

        private boolean connected;

        private boolean authenticationEnabled;

        private String venueName;

        private Long timestamp;

        private String channelWidth;

        private Boolean wifiRttResponder;

        public WifiScanResultBuilder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public WifiScanResultBuilder setBssid(String bssid)
        {
            this.bssid = bssid;
            return this;
        }

        public WifiScanResultBuilder setLevel(int level)
        {
            this.level = level;
            return this;
        }

        public WifiScanResultBuilder setFrequency(int frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public WifiScanResultBuilder setConnected(boolean connected)
        {
            this.connected = connected;
            return this;
        }

        public WifiScanResultBuilder setAuthenticationEnabled(boolean authenticationEnabled)
        {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public WifiScanResultBuilder setVenueName(String venueName)
        {
            this.venueName = venueName;
            return this;
        }

        public WifiScanResultBuilder setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public WifiScanResultBuilder setChannelWidth(String channelWidth)
        {
            this.channelWidth = channelWidth;
            return this;
        }

        public WifiScanResultBuilder setWifiRttResponder(Boolean wifiRttResponder)
        {
            this.wifiRttResponder = wifiRttResponder;
            return this;
        }

        public WifiScanResult build()
        {
            return new WifiScanResult(this);
        }
    }
    /*
     * Private implementation
     */

    private static long convertTimestamp(long timestamp)
    {
        // ScanResult.timestamp counts microseconds since boot on the elapsedRealtime clock. Adding
        // the gap between the wall clock and that clock moves it to epoch milliseconds. Example: a
        // timestamp of 5,000,000 µs is 5,000 ms; with currentTimeMillis at 900,000 and
        // elapsedRealtime at 20,000, the offset is 880,000, giving 885,000.
        long elapsedTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return TimeUnit.MICROSECONDS.toMillis(timestamp) + elapsedTimeOffset;
    }

    static boolean matchesPattern(String input, Pattern pattern)
    {
        // Null capabilities give false, so a result without capabilities counts as
        // unauthenticated.
        if (input == null)
        {
            return false;
        }
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    private static boolean isTimestampSupported()
    {
        // ScanResult.timestamp first appears in API 17.
        return Validator.isAboveOrEqualsAndroid17();
    }

    private static boolean isVenueNameSupported()
    {
        // venueName, channelWidth and is80211mcResponder are API 23 members of ScanResult, so the
        // three helpers below use the same check.
        return Validator.isAboveOrEqualsAndroid23();
    }

    private static boolean isChannelWidthSupported() { return Validator.isAboveOrEqualsAndroid23(); }

    private static boolean isRttSupported()
    {
        return Validator.isAboveOrEqualsAndroid23();
    }

    private static String channelWidthName(int channelWidth)
    {
        // Maps the ScanResult width constants to names; any other code becomes "unknown", the same
        // name used when the level is too low to read it.
        switch (channelWidth)
        {
            case ScanResult.CHANNEL_WIDTH_20MHZ: return "20_mhz";
            case ScanResult.CHANNEL_WIDTH_40MHZ: return "40_mhz";
            case ScanResult.CHANNEL_WIDTH_80MHZ: return "80_mhz";
            case ScanResult.CHANNEL_WIDTH_160MHZ: return "160_mhz";
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ: return "80_mhz_plus_80_mhz";
            default: return "unknown";
        }
    }
}
