/*
 * Event carrying a set of package names; the set is kept and returned exactly as passed in,
 * without copying.
 */
package com.nornera.android.location.internal;

import java.util.Set;

import com.nornera.android.common.private_.Event;

public class InstalledPackages implements Event
{
    private Set<String> packages;

    public InstalledPackages(Set<String> packages)
    {
        this.packages = packages;
    }

    public Set<String> getPackages()
    {
        return packages;
    }
}
