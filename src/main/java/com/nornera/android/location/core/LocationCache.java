package com.nornera.android.location.core;

/**
 * Reports when a location was last known and which source reported it.
 */
public interface LocationCache
{

    Long getLastKnownTime();

    String getSource();

    /**
     * The signs of an irregular device, such as a rooted system, as a bitmap.
     */
    Long getIrregularityBitmap();

    /**
     * "regular" when no sign of an irregular device was found, "rooted" otherwise.
     */
    String getIrregularityInfo();

    /**
     * The id of the device's time zone, such as "America/Sao_Paulo".
     */
    String getTimeZone();

}
