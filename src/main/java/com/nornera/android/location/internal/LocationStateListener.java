/*
 * Callback with no arguments, fired when a location state changes.
 */
package com.nornera.android.location.internal;

public interface LocationStateListener
{

    public void onStateChanged();

}
