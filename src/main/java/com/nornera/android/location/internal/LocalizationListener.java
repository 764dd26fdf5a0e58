/*
 * Callback pair that receives either a localized visit or a failure.
 */
package com.nornera.android.location.internal;

public interface LocalizationListener
{

    void onLocalized( VisitEvent visitEvent );

    void onFailed();

}
