/*
 * Reports facts about the device for the location SDK: when a location was last known, the
 * irregularity bitmap and its label, the source, and the default time zone. Location data comes
 * from the LocationSource, and everything else comes from the IrregularDeviceChecker.
 */
package com.nornera.android.location.core;

import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.common.private_.IrregularDeviceChecker;
import com.nornera.android.location.internal.LocationSource;

import java.util.TimeZone;

public class LastKnownLocationSource implements LocationCache
{

    private LocationSource locationProvider;
    private IrregularDeviceChecker locationHelper;

    public LastKnownLocationSource(LocationSource locationProvider, IrregularDeviceChecker locationHelper)
    {
        this.locationProvider = locationProvider;
        this.locationHelper = locationHelper;
    }

    public String getSource()
    {
        return locationHelper.getSource();
    }

    public Long getIrregularityBitmap()
    {
        return locationHelper.getRootDetectionBitmap();
    }

    public String getIrregularityInfo()
    {
        Long bitmap = getIrregularityBitmap();
        return bitmap == null || bitmap == 0 ? "regular" : "rooted";
    }

    public String getTimeZone()
    {
        return TimeZone.getDefault().getID();
    }

    /**
     * Prefers the GPS fix, then the network fix, and falls back to the checker's own stored time
     * only when neither provider has a last known location; both providers are queried even when
     * GPS has a fix.
     */
    public Long getLastKnownTime()
    {
        Location gpsLocation = locationProvider.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationProvider.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation != null)
        {
            return locationHelper.getTime(gpsLocation);
        }
        else if (networkLocation != null)
        {
            return locationHelper.getTime(networkLocation);
        }
        else
        {
            return locationHelper.getLastKnownTime();
        }
    }

}
