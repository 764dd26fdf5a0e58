/*
 * Bridges LocationState and its JSON and report-map forms. Each static entry point builds a
 * short-lived serializer holding the two provider flags, either copied from a LocationState or
 * parsed through LocationStateJsonMapper, and converts it to the requested form.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

public class LocationStateSerializer implements JsonConvertible
{
    /**
     * Package-private so that LocationStateJsonMapper can read and write them directly.
     */
    boolean gpsProviderEnabled;
    boolean networkProviderEnabled;

    public LocationStateSerializer()
    {
        super();
    }

    private LocationStateSerializer(@NonNull JSONObject payload) throws SerializationException
    {
        // this() runs first, so flags absent from the payload stay at their default false.
        this();
        parseFromJSON(payload);
    }

    private LocationStateSerializer(@NonNull LocationState locationState)
    {
        this.gpsProviderEnabled = locationState.isGpsProviderEnabled();
        this.networkProviderEnabled = locationState.isNetworkProviderEnabled();
    }

    public static JSONObject toJson(@NonNull LocationState locationState)
            throws SerializationException
    {
        return new LocationStateSerializer(locationState).parseToJSON();
    }

    public static Map<String, Serializable> toMap(@NonNull LocationState
                                                                  locationState)
    {
        return new LocationStateSerializer(locationState).toReportMap();
    }

    /**
     * Example: a payload with only gps_provider_enabled set to true gives LocationState(true,
     * false).
     */
    public static LocationState fromJson(JSONObject payload)
            throws SerializationException
    {
        return new LocationStateSerializer(payload).toLocationState();
    }

    private Map<String, Serializable> toReportMap()
    {
        // Uses the same keys as the JSON form; the values are autoboxed Booleans, which are
        // Serializable.
        HashMap<String, Serializable> reportMap = new HashMap<>();
        reportMap.put("gps_provider_enabled", gpsProviderEnabled);
        reportMap.put("network_provider_enabled", networkProviderEnabled);
        return reportMap;
    }

    private LocationState toLocationState() throws SerializationException
    {
        return new LocationState(gpsProviderEnabled, networkProviderEnabled);
    }


    @Override
    public void parseFromJSON(JSONObject payload) throws SerializationException
    {
        LocationStateJsonMapper.fromJson(this, payload);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return LocationStateJsonMapper.toJson(this);
    }
}
