/*
 * Package-visible hour and minute pair that converts to and from a TimeOfDay, with JSON conversion
 * delegated to HourMinuteJson.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class HourMinute implements JsonConvertible
{
    int hour;

    int minute;

    /**
     * Empty instance for parseFromJSON. Both ints start at 0, so toTime gives 0:00 when no keys
     * are read.
     */
    public HourMinute()
    {
    }

    public HourMinute( @NonNull TimeOfDay time )
    {
        hour = time.getHour();
        minute = time.getMinute();
    }

    public TimeOfDay toTime()
    {
        return new TimeOfDay( hour, minute);
    }

    @Override
    public void parseFromJSON( JSONObject json ) throws SerializationException
    {
        HourMinuteJson.fromJSON ( this, json );
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return HourMinuteJson.toJSON( this );
    }
}
