package com.nornera.android.location.internal;

/**
 * Defines a permission sync process.
 */
public interface PermissionSynchronizer
{

    /**
     * Starts synchronising permission state.
     */
    void subscribe();

}
