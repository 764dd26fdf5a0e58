/*
 * Event carrying a single int rate, which is also its equality key and its hash. toString shows a
 * label for the rate instead of the number.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class PredictionRateEvent implements Event
{
    private int rate;

    public PredictionRateEvent( int rate )
    {
        this.rate = rate;
    }

    public int getRate()
    {
        return rate;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        PredictionRateEvent rateEvent = ( PredictionRateEvent ) o;

        return rate == rateEvent.rate;

    }

    @Override
    public int hashCode()
    {
        return rate;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "PredictionRateEvent{" +
                "rate=" + rateName() +
                '}';
    }

    /**
     * -1 maps to LOW and 1 to HIGH. Every other value, such as 0 or 5, is shown as MEDIUM, so
     * toString can't tell an unexpected rate from a medium one.
     */
    private String rateName()
    {
        switch ( rate )
        {
            case -1:
                return "LOW";
            case 1:
                return "HIGH";
            default:
                return "MEDIUM";
        }
    }
}
