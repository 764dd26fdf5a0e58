/*
 * Event that carries the listener to be told about detected activities. Its identity is that
 * listener alone, so two requests built around equal listeners compare equal and hash alike. A
 * null listener is allowed and matches only another null listener.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

public class ActivityRecognitionRequest implements Event {

    // Region Members
    // ********************************************************************************************

    private ServiceLocationListener<ActivityDetectedEvent> listenerAttributes;

    // Region Constructors
    // ********************************************************************************************

    public ActivityRecognitionRequest(ServiceLocationListener<ActivityDetectedEvent>
                                              listenerAttributes) {
        this.listenerAttributes = listenerAttributes;
    }

    // Region Getters
    // ********************************************************************************************

    public ServiceLocationListener<ActivityDetectedEvent> getListenerAttributes() {
        return listenerAttributes;
    }

    // Region Equals, hashCode & toString
    // ********************************************************************************************

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityRecognitionRequest that = (ActivityRecognitionRequest) o;

        // Null-safe comparison: a null listener equals only a null listener, and otherwise the
        // listener's own equals decides.
        return listenerAttributes != null ?
                listenerAttributes.equals(that.listenerAttributes) :
                that.listenerAttributes == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: null hashes to 0, and otherwise the listener's hash is reused
        // unchanged.
        return listenerAttributes != null ? listenerAttributes.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ActivityRecognitionRequest{" +
                "listenerAttributes=" + listenerAttributes +
                '}';
    }
}
