/*
 * Turns a timestamped collection of Wi-Fi scan results into a serializable map. Each non-null
 * result is converted through ApMeasure into its own map and stored under "aps", and the timestamp
 * is stored under "ts".
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AccessPointSnapshot
{

    private long timestamp;
    private Collection<WifiScanResult> accessPoints;


    public AccessPointSnapshot( Collection<WifiScanResult> accessPoints,
                                long timestamp )
    {
        this.timestamp = timestamp;
        this.accessPoints = accessPoints;
    }


    public Map<String, Serializable> toMap()
    {

        Map<String, Serializable> map = new HashMap<>();

        ArrayList<Map<String, Serializable>> apsList = new ArrayList<>( accessPoints.size() );

        for (WifiScanResult apResult : accessPoints)
        {

            // Null entries are skipped, so "aps" may hold fewer maps than accessPoints has
            // elements.
            if ( apResult != null )
            {
                ApMeasure payload = new ApMeasure( apResult );
                apsList.add( payload.toMap() );
            }

        }

        map.put( "ts", timestamp );
        map.put( "aps", apsList );

        return map;

    }

}
