package com.nornera.android.location.internal;

/**
 * Gives the installed package list and tracks when it was last fetched and whether it changed
 * since then.
 */
public interface InstalledPackagesSource
{
    /**
     * Fetches the {@link InstalledPackages}.
     *
     * @param includeSystemApps     Whether or not, system Apps should be included in the list.
     * @param includeUnlaunchableApps Whether or not, unlaunchable Apps should be included in the
     *                                list.
     * @return InstalledPackages.
     */
    InstalledPackages fetchInstalledPackages(boolean includeSystemApps,
                                             boolean includeUnlaunchableApps);

    /**
     * Checks whether {@link InstalledPackages} is older than maxAge from the last update.
     *
     * @return true if InstalledPackages is older than maxAge.
     */
    boolean isStale(long maxAge);

    /**
     * Checks whether any of the states have changed from the last update.
     *
     * @param includeSystemApps     Whether or not system Apps should be included in the list.
     * @param includeUnlaunchableApps Whether or not unlaunchable Apps should be included in the
     *                                list.
     * @return true if any of the states have changed, false otherwise.
     */
    boolean hasChanged(boolean includeSystemApps, boolean includeUnlaunchableApps);
}
