/*
 * Holds one localization request: the listener to answer, the largest accepted gap between the
 * request and a cached visit, and the time the request was made. LocalizationRequestHandler builds
 * one per request, checks its timestamp and maxAge against the last visit, and later reads the
 * listener to deliver the result. Equality and hashing cover all three fields.
 */
package com.nornera.android.location.internal;

class LocalizationListenerMetadata
{

    private LocalizationListener listener;
    private long maxAge;
    private long requestTimestamp;


    LocalizationListenerMetadata( LocalizationListener listener, long maxAge, long requestTimestamp )
    {
        this.listener = listener;
        this.maxAge = maxAge;
        this.requestTimestamp = requestTimestamp;
    }


    LocalizationListener getListener()
    {
        return listener;
    }


    long getMaxAge()
    {
        return maxAge;
    }


    long getRequestTimestamp()
    {
        return requestTimestamp;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) { return true; }
        if ( o == null || getClass() != o.getClass() ) { return false; }

        LocalizationListenerMetadata that = ( LocalizationListenerMetadata ) o;

        if ( maxAge != that.maxAge ) { return false; }
        if ( requestTimestamp != that.requestTimestamp ) { return false; }
        // The listener comparison is null-safe, so two entries without listeners can still be
        // equal.
        return listener != null ? listener.equals( that.listener ) : that.listener == null;

    }


    @Override
    public int hashCode()
    {
        int result = listener != null ? listener.hashCode() : 0;
        // Folds the 64-bit value into an int by XORing its high and low halves. For example,
        // 4294967297 (2^32+1) shifts to 1, XORs to 2^32, and casts to 0.
        result = 31 * result + (int) ( maxAge ^ ( maxAge >>> 32 ) );
        result = 31 * result + (int) ( requestTimestamp ^ ( requestTimestamp >>> 32 ) );
        return result;
    }


    @Override
    public String toString()
    {
        return "LocalizationListenerMetadata{" +
                "localizationListener=" + listener +
                ", maxAge=" + maxAge +
                ", requestTimestamp=" + requestTimestamp +
                '}';
    }

}
