/*
 * Callback reporting whether authentication registration succeeded or failed.
 */
package com.nornera.android.location.authentication;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public interface AuthenticationRegisterListener
{
    void onSuccess();

    void onFailure();
}
