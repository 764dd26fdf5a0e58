/*
 * Asks the package manager about the host app's own package on every call, with no caching. The
 * application context is kept when there is one, so a passed Activity is not held.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * Describes the app the SDK runs in, as recorded with its events. Every getter returns null when
 * the package manager cannot tell.
 */
public class PackageInfoProvider
{

  private final Context context;

  public PackageInfoProvider(Context context)
  {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  /**
   * The SHA-256 of the app's first signing certificate, in lowercase hex.
   */
  @SuppressLint("PackageManagerGetSignatures")
  public String getAppSignature()
  {
    PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
    if (info == null || info.signatures == null || info.signatures.length == 0)
    {
      return null;
    }

    try
    {
      // Only the first signature is digested, so an app signed with several certificates is
      // described by that one alone.
      Signature signature = info.signatures[0];
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
      StringBuilder hex = new StringBuilder();
      for (byte b : digest)
      {
        // Two lowercase hex digits per byte turn the 32-byte digest into 64 characters; a negative
        // byte still gives two digits, as -1 gives "ff".
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public String getAppVersionName()
  {
    PackageInfo info = getPackageInfo(0);
    return info != null ? info.versionName : null;
  }

  @SuppressWarnings("deprecation")
  public Long getAppVersionCode()
  {
    PackageInfo info = getPackageInfo(0);
    if (info == null)
    {
      return null;
    }
    // The long code, added in Android P, carries a major version in its upper 32 bits; older
    // versions have only the int versionCode.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
  }

  /**
   * Wall-clock milliseconds of the app's last install or update.
   */
  public Long getAppLastUpdateTimestamp()
  {
    PackageInfo info = getPackageInfo(0);
    return info != null ? info.lastUpdateTime : null;
  }

  private PackageInfo getPackageInfo(int flags)
  {
    try
    {
      // Only NameNotFoundException becomes null; any other runtime error from the package manager
      // reaches the getter's caller.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return null;
    }
  }

}
