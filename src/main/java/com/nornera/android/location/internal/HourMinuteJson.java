/*
 * Reads and writes HourMinute's two ints under "hour" and "minute", turning JSONException into
 * SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class HourMinuteJson
{
    public static JSONObject toJSON ( HourMinute instance ) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();

            // Both keys are always written, since the fields are primitive ints and can't be null.
            json.put( "hour", instance.hour );
            json.put( "minute", instance.minute );


            return json;
        }
        catch ( JSONException e )
        {
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    /**
     * Absent or null keys leave that field unchanged. For example, {"hour":7} on a fresh instance
     * gives 7:00. No range check is made, so a stored hour of 25 passes through unchanged.
     */
    public static void fromJSON ( HourMinute instance, JSONObject json ) throws SerializationException
    {
        try
        {
            if ( !json.isNull( "hour" ) )
            {
                instance.hour = json.getInt( "hour" );
            }
            if ( !json.isNull( "minute" ) )
            {
                instance.minute = json.getInt( "minute" );
            }
        }
        catch ( JSONException e )
        {
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
