/*
 * A single static check compares the running API level with a fixed minimum and throws when the
 * device is older. The context serves only to name the app in the message.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.exception.InvalidAndroidSDKVersion;

/**
 * Checks that the device runs an Android version the SDK supports.
 */
public final class VersionValidator
{

  /**
   * Android 5.0, the minSdkVersion of the library's manifest.
   */
  private static final int MIN_ANDROID_VERSION = Build.VERSION_CODES.LOLLIPOP;

  private VersionValidator()
  {
  }

  /**
   * Throws InvalidAndroidSDKVersion when the device is older than the SDK supports, as an app can
   * override the library's minSdkVersion.
   *
   * @param sdkVersion the version code of the SDK module being started, for the message
   */
  public static void validate(Context context, int sdkVersion)
  {
    // InvalidAndroidSDKVersion must be unchecked, since validate declares no throws. Example: a
    // device on API 19 fails against the minimum of 21.
    if (Build.VERSION.SDK_INT < MIN_ANDROID_VERSION)
    {
      throw new InvalidAndroidSDKVersion("SDK " + sdkVersion + " of " + context.getPackageName()
          + " needs Android API " + MIN_ANDROID_VERSION + " or above, the device runs API "
          + Build.VERSION.SDK_INT);
    }
  }

}
