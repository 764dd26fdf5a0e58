/*
 * Holds one process-wide AuthenticationIdentity, created lazily without an app id or replaced by
 * one that carries the app id passed at startup.
 */
package com.nornera.android.location.core;

import android.content.Context;

import com.nornera.android.core.private_.AuthenticationIdentity;
import com.nornera.android.location.internal.LocationAuthenticationIdentity;

public class LocationAuthentication
{

    private static volatile AuthenticationIdentity instance;

    public static AuthenticationIdentity getInstance(Context context)
    {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads from both creating an identity.
        if (instance == null)
        {
            synchronized (LocationAuthentication.class)
            {
                if (instance == null)
                {
                    instance = new LocationAuthenticationIdentity(context);
                }
            }
        }
        return instance;
    }

    public static void initialize(Context context, String appId)
    {
        synchronized (LocationAuthentication.class)
        {
            // Replaces any earlier identity unconditionally.
            instance = new LocationAuthenticationIdentity(context, appId);
        }
    }

    /**
     * The id of the current identity, null while the SDK has no app id.
     */
    public static String getAuthenticationId(Context context)
    {
        return getInstance(context).getAuthenticationId();
    }

}
