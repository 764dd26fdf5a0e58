/*
 * Static guard and capability checks. Argument checks throw IllegalArgumentException with the
 * argument name in the message, thread checks compare loopers, and version checks compare
 * Build.VERSION.SDK_INT with named API levels.
 */
package com.nornera.android.core.util;

import android.os.Build;
import android.os.Looper;

import com.nornera.android.core.communication.exception.UnauthorizedException;

/**
 * Checks on arguments, threads, the Android version and the libraries the SDK needs. The
 * argument checks throw IllegalArgumentException naming the argument.
 */
public final class Validator
{
  /**
   * A class of Google Play services location that the SDK calls.
   */
  private static final String PLAY_SERVICES_LOCATION_CLASS = "com.google.android.gms.location.LocationServices";

  private Validator()
  {
  }

  public static void notNull(Object value, String name)
  {
    if (value == null)
    {
      // The argument name goes into the message as given, quoted.
      throw new IllegalArgumentException("Argument '" + name + "' should be non null");
    }
  }

  public static void notNullNorEmpty(String value, String name)
  {
    if (isNullOrEmpty(value))
    {
      throw new IllegalArgumentException("Argument '" + name + "' should be non null nor empty");
    }
  }

  public static void notNullAndPositive(Number value, String name)
  {
    // Any Number is compared as a double: 0.5 passes, 0 and -3 fail, and null fails too.
    if (value == null || value.doubleValue() <= 0)
    {
      throw new IllegalArgumentException("Argument '" + name + "' should be non null and positive");
    }
  }

  public static void nullOrNotNegative(Number value, String name)
  {
    // The rule for null is reversed here: null and 0 pass, and only values below zero fail, so
    // -0.1 throws.
    if (value != null && value.doubleValue() < 0)
    {
      throw new IllegalArgumentException("Argument '" + name + "' should be null or not negative");
    }
  }

  public static boolean isNullOrEmpty(String value)
  {
    // Whitespace is not empty here, so a single space passes.
    return value == null || value.isEmpty();
  }

  /**
   * Refuses a request to the server when the app has no authentication id.
   *
   * @throws UnauthorizedException when the id is null or empty.
   */
  public static void authenticationIdAccess(String authenticationId) throws UnauthorizedException
  {
    // Null and empty ids are refused alike, and callers must catch or declare this checked
    // exception.
    if (isNullOrEmpty(authenticationId))
    {
      throw new UnauthorizedException("No authentication id: the SDK was not initialised with an app id");
    }
  }

  public static boolean isMainThread()
  {
    // On a thread without a looper, myLooper returns null, which never matches the main looper, so
    // that thread counts as off the main thread.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * @throws IllegalStateException with the given tag in its message when called off the main
   *                               thread.
   */
  public static void mainThread(String tag)
  {
    if (!isMainThread())
    {
      throw new IllegalStateException(tag + ": must be called on the main thread");
    }
  }

  /**
   * @return true when Google Play services location is on the app's class path.
   */
  public static boolean hasLibraryDependencies()
  {
    // Probes only this one location class; other Play services APIs are probed separately in
    // PlayServicesUtils.
    return PlayServicesUtils.hasClass(PLAY_SERVICES_LOCATION_CLASS);
  }

  /**
   * Each check is true on the named level and every later one: JELLY_BEAN_MR1 is API 17,
   * JELLY_BEAN_MR2 is 18, LOLLIPOP 21, M 23, O 26, P 28 and Q 29.
   */
  public static boolean isAboveOrEqualsAndroid17()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  public static boolean isAboveOrEqualsToAndroid18()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }

  public static boolean isAboveOrEqualsToAndroid21()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isAboveOrEqualsAndroid23()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isAboveOrEqualsAndroid26()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  public static boolean isAboveOrEqualsAndroid28()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  public static boolean isAboveOrEqualsAndroid29()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }
}
