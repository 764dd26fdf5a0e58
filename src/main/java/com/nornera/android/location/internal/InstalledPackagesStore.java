/*
 * Reads installed package names from the device and keeps a persisted copy with its time of
 * capture. fetchInstalledPackages is the only method that writes. It stores the set encrypted, or
 * in plain form if encryption throws, with a marker that tells readStoredPackages how to read it
 * back, and stamps the wall-clock time. isStale measures from that stamp, and hasChanged compares
 * the stored set with a fresh read. All storage goes through one preferences store, reached via
 * the app context set in the constructor.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.SetCipher;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.ObjectUtils;
import com.nornera.android.core.util.SetUtils;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

public class InstalledPackagesStore implements InstalledPackagesSource
{
    private static final String TAG = LogTags.forClass(InstalledPackagesSource.class);

    /**
     * Latest set read by loadInstalledPackages; it is replaced on every read.
     */
    private Set<String> cachedPackages;

    public InstalledPackagesStore(Context context)
    {
        // Must run before any other method, since every device read and storage lookup goes
        // through AppContextHolder.getContext().
        AppContextHolder.initialize(context);
    }

    @Override
    @Nullable
    public synchronized InstalledPackages fetchInstalledPackages(boolean includeSystemApps,
                                                                 boolean includeUnlaunchableApps)
    {
        InstalledPackages installedPackages = null;
        Set<String> packages = loadInstalledPackages(includeSystemApps, includeUnlaunchableApps);
        // A null read stores nothing and leaves the timestamp unchanged, and the method then
        // returns null.
        if (packages != null)
        {
            storePackages(packages);

            long timestamp = System.currentTimeMillis();
            setLastUpdateTime(timestamp);

            // The event gets its own copy, separate from cachedPackages.
            HashSet<String> hashSet = new HashSet<>();
            SetUtils.copy(packages, hashSet);
            installedPackages = new InstalledPackages(hashSet);
        }

        return installedPackages;
    }

    @Override
    public boolean isStale(long maxAge)
    {
        long now = System.currentTimeMillis();
        long lastUpdate = getLastUpdateTime();
        // Example: with a stamp of 1,000,000, now at 4,600,000 and maxAge of 3,600,000, the
        // difference of 3,600,000 is >= maxAge, so the set is stale. With no stamp stored, the
        // default 0 makes it stale for any maxAge up to the current time.
        return now - lastUpdate >= maxAge;
    }

    @Override
    public boolean hasChanged(boolean includeSystemApps, boolean includeUnlaunchableApps)
    {
        // Only reads: the stored set is updated by fetchInstalledPackages alone, so repeated calls
        // compare against the same stored set.
        Set<String> storedPackages = readStoredPackages();
        Set<String> installedPackages = loadInstalledPackages(includeSystemApps,
                                                              includeUnlaunchableApps);

        return !ObjectUtils.equals(storedPackages, installedPackages);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    long getLastUpdateTime()
    {
        return getStorage().get(
                "p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld", 0L);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void setLastUpdateTime(long time)
    {
        getStorage().put("p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld", time)
                .commit();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    Set<String> readStoredPackages()
    {
        PreferencesHelper.Storage storage = getStorage();
        Set<String> value = storage.get("1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI", (Set<String>) null);

        if (value == null)
        {
            return null;
        }

        Set<String> set = new HashSet<>();
        // 1: stored encrypted, 2: stored with the unencrypted fallback
        int encoding = storage.get("ac4rgty56p6d6ytreyhnbab9l4esd", 1);
        // A marker missing from storage reads as 1, the encrypted form; any value other than 1 or
        // 2 matches no case and yields an empty set.
        switch (encoding)
        {
            case 2:
                SetUtils.copy(value, set);
                break;

            case 1:
                try
                {
                    // On GeneralSecurityException the method still returns the non-null set,
                    // holding whatever decrypt put into it.
                    SetCipher.decrypt(value, set);
                }
                catch (GeneralSecurityException e)
                {
                    // Ignored because default set value will be used
                }
                break;
        }

        return set;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void storePackages(Set<String> packages)
    {
        int encoding = 1;
        Set<String> value = new HashSet<>();

        try
        {
            SetCipher.encrypt(packages, value);
        }
        catch (Exception e)
        {
            // Any exception, not only security ones, switches to the plain copy with marker 2.
            encoding = 2;
            SetUtils.copy(packages, value);
        }

        // The set and its marker go in one commit chain, so readStoredPackages reads the set with
        // the encoding it was written in.
        getStorage().put("1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI", value)
                .put("ac4rgty56p6d6ytreyhnbab9l4esd", encoding)
                .commit();
    }

    private Set<String> loadInstalledPackages(boolean includeSystemApps, boolean includeUnlaunchableApps)
    {
        // Read anew on each call, so installs, removals and the flags of this call all count.
        cachedPackages = Device.getInstalledPackageNames(AppContextHolder.getContext(),
                                                         includeSystemApps,
                                                         includeUnlaunchableApps);

        return cachedPackages;
    }

    private PreferencesHelper.Storage getStorage()
    {
        return PreferencesHelper.getInstance(AppContextHolder.getContext())
                .getStorage("rdekg1aun5ayM7a5tgafDmr4evsaU");
    }
}
