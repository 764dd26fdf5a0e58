/*
 * Callback that receives a ServiceError when an operation reports its outcome.
 */
package com.nornera.android.location.internal;

public interface ResultListener
{

    // Region Methods
    // ********************************************************************************************

    void onResult( ServiceError error );

}
