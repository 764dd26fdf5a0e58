/*
 * Converts an IntRange to a JSON object and back, writing start under "activity_type" and end
 * under "transition_type". Any JSONException is rethrown as a SerializationException that keeps
 * the original as its cause.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

public final class ActivityEventJson
{

    public static JSONObject toJson( IntRange object ) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put( "activity_type", object.start );
            json.put( "transition_type", object.end );

            return json;
        }catch ( JSONException e )
        {
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }


    public static void fromJson( IntRange object, JSONObject json ) throws SerializationException
    {
        try
        {
            // isNull is true for an absent key as well as a JSON null, so either case leaves that
            // field's current value in place. fromJson therefore fills the given object instead of
            // resetting it.
            if( !json.isNull( "activity_type" ) ) { object.start = json.getInt( "activity_type" ); }
            if( !json.isNull( "transition_type" ) ) { object.end = json.getInt( "transition_type" ); }
        }catch ( JSONException e )
        {
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

}
