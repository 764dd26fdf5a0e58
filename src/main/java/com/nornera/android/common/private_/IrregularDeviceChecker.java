/*
 * Gives two checks on the device: a root bitmap built from file probes and the build tags, and a
 * mock flag for a location. getTime also records the time and provider of each location into a
 * named preferences store, and getLastKnownTime and getSource read them back. The three are
 * synchronized on the instance, so through one checker a read does not interleave with a write.
 */
package com.nornera.android.common.private_;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.nornera.android.core.private_.PreferencesHelper;

import java.io.File;

/**
 * Looks for signs that the device is not what it claims: a rooted system, and the locations it
 * reports. The last location it was shown is kept, with its provider, across processes.
 */
public class IrregularDeviceChecker
{
  /**
   * Bit set when a su binary is found.
   */
  private static final long ROOT_SU_BINARY = 1;

  /**
   * Bit set when the system was built with test keys.
   */
  private static final long ROOT_TEST_KEYS = 1 << 1;

  /**
   * Probed in order; the first path that exists sets the su bit and ends the search, so several
   * present still set bit 1 only once.
   */
  private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
      "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

  /**
   * Store name and key prefix; the keys below are this class name plus a suffix, so they do not
   * clash with keys of other classes.
   */
  private static final String PREFS_NAME = IrregularDeviceChecker.class.getName();
  private static final String PREFS_LAST_TIME = PREFS_NAME + "#LAST_TIME";
  private static final String PREFS_LAST_SOURCE = PREFS_NAME + "#LAST_SOURCE";

  private final Context context;

  IrregularDeviceChecker(Context context)
  {
    this.context = context.getApplicationContext();
  }

  /**
   * Combines the bits: a device with a su binary and test-keys tags gives 1 | 2 = 3, one with
   * neither gives 0. Returned boxed but never null.
   */
  public Long getRootDetectionBitmap()
  {
    long bitmap = 0;
    for (String path : SU_PATHS)
    {
      if (new File(path).exists())
      {
        bitmap |= ROOT_SU_BINARY;
        break;
      }
    }
    if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
    {
      bitmap |= ROOT_TEST_KEYS;
    }
    return bitmap;
  }

  /**
   * @return true when the location came from a mock provider.
   */
  @SuppressWarnings("deprecation")
  public boolean isMockLocation(Location location)
  {
    return location.isFromMockProvider();
  }

  /**
   * @return the time of the location, which is kept as the last known one.
   */
  public synchronized Long getTime(Location location)
  {
    // Both values are written in one edit before the time is returned, so each call replaces the
    // last known time and source together.
    getStorage().put(PREFS_LAST_TIME, location.getTime()).put(PREFS_LAST_SOURCE, location.getProvider()).apply();
    return location.getTime();
  }

  /**
   * @return the time of the last location given to getTime, or null when none was.
   */
  public synchronized Long getLastKnownTime()
  {
    PreferencesHelper.Storage storage = getStorage();
    // contains is checked first so that a store with no time gives null rather than the 0 default.
    return storage.contains(PREFS_LAST_TIME) ? storage.get(PREFS_LAST_TIME, 0L) : null;
  }

  /**
   * @return the provider of the last location given to getTime, or null when none was.
   */
  public synchronized String getSource()
  {
    return getStorage().get(PREFS_LAST_SOURCE, (String) null);
  }

  private PreferencesHelper.Storage getStorage()
  {
    return PreferencesHelper.getInstance(context).getStorage(PREFS_NAME);
  }
}
