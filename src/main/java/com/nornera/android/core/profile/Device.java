/*
 * Static helpers that read platform state: build constants, a hashed device id and a filtered list
 * of installed packages. Both methods report failure by returning null rather than throwing.
 */
package com.nornera.android.core.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Facts about the device the SDK runs on.
 */
public final class Device
{
  /**
   * Read from Build once, when the class is initialized.
   */
  public static final String MODEL = Build.MODEL;

  public static final String MANUFACTURER = Build.MANUFACTURER;

  private Device()
  {
  }

  /**
   * The id a developer lists to mark this device as a development device: the MD5 of the device's
   * Android id, in 32 upper-case hex digits.
   *
   * @return the id, or null when the device has no Android id.
   */
  @SuppressLint("HardwareIds")
  public static String getDevelopmentDeviceId(Context context)
  {
    // Null when the setting is absent, which the next check turns into a null result.
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (androidId == null)
    {
      return null;
    }
    try
    {
      // A 16-byte digest of the id's UTF-8 bytes.
      byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"));
      // Signum 1 reads the digest as a positive number, and zero padding keeps leading zero bytes,
      // so the result is always 32 hex digits; a digest starting with a zero byte would otherwise
      // print shorter.
      return String.format(Locale.US, "%032X", new BigInteger(1, digest));
    }
    catch (Exception e)
    {
      // Any failure to get MD5 or the UTF-8 encoding yields null instead of a partial id.
      return null;
    }
  }

  /**
   * The package names of the apps installed on the device.
   *
   * @param includeSystem       whether system apps are listed.
   * @param includeUnlaunchable whether apps without a launcher entry are listed.
   * @return the names, or null when the package manager cannot list them.
   */
  public static Set<String> getInstalledPackageNames(Context context, boolean includeSystem, boolean includeUnlaunchable)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      // Flag 0 asks only for basic information, which is enough for package names and flags.
      List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);
      Set<String> names = new HashSet<>();
      for (ApplicationInfo application : applications)
      {
        if (!includeSystem && (application.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
        {
          continue;
        }
        // No launch intent means the app has no launcher or info entry to start it from.
        if (!includeUnlaunchable && packageManager.getLaunchIntentForPackage(application.packageName) == null)
        {
          continue;
        }
        names.add(application.packageName);
      }
      return names;
    }
    catch (RuntimeException e)
    {
      // Any runtime failure while listing or querying discards the partial set.
      return null;
    }
  }
}
