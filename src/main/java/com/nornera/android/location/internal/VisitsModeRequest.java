/*
 * Event asking for mode updates, pairing an integer mode type with the listener that should
 * receive ModeEvents; VisitDetector publishes one with type 0 and its mode listener.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class VisitsModeRequest
    implements Event
{

    private int modeType;

    private ServiceLocationListener<ModeEvent> listenerAttributes;

    public VisitsModeRequest(int modeType, ServiceLocationListener<ModeEvent> listenerAttributes) {
        this.modeType = modeType;
        this.listenerAttributes = listenerAttributes;
    }

    public ServiceLocationListener<ModeEvent> getListenerAttributes() {
        return listenerAttributes;
    }

    public int getModeType() {
        return modeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        VisitsModeRequest that = (VisitsModeRequest) o;

        // Two requests are equal only when both the mode type and the listener match, with null
        // listeners equal to each other; hashCode folds the same two fields with the usual 31
        // multiplier.
        if (modeType != that.modeType) { return false; }
        return listenerAttributes != null ? listenerAttributes
            .equals(that.listenerAttributes) : that.listenerAttributes == null;

    }

    @Override
    public int hashCode() {
        int result = modeType;
        result = 31 * result + (listenerAttributes != null ? listenerAttributes.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "VisitsModeRequest{" +
            "modeType=" + modeType +
            ", listenerAttributes=" + listenerAttributes +
            '}';
    }
}
