/*
 * Builds each server address by appending a fixed path to a base address. The base is read from
 * the app's manifest meta-data on every call, through the context in AppContextHolder. Retail and
 * retail-map ids go through Uri.encode, so an id such as a/b becomes a%2Fb and cannot split the
 * path. The retail sub-addresses build on getRetailUrl, so they share its encoding.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.nornera.android.core.AppContextHolder;

/**
 * The server's addresses. All stand under one base address, a setting: the meta-data
 * {@link #SERVER_URL} of the app's manifest, such as
 * {@code <meta-data android:name="com.nornera.android.location.SERVER_URL" android:value="https://server.example/"/>}.
 * Without it every address is refused with IllegalStateException.
 */
public final class ServerUrls
{
  public static final String SERVER_URL = "com.nornera.android.location.SERVER_URL";

  private ServerUrls()
  {
  }

  public static String getVisitsNotifyUrl()
  {
    return getBaseUrl() + "visits/notify";
  }

  public static String getVisitsBulkNotifyUrl()
  {
    return getBaseUrl() + "visits/bulk_notify";
  }

  /**
   * The settings of every SDK, one section each.
   */
  public static String getSettingsUrl()
  {
    return getBaseUrl() + "settings";
  }

  public static String getEventsUrl()
  {
    return getBaseUrl() + "events";
  }

  public static String getRetailUrl(String retailId)
  {
    return getBaseUrl() + "retails/" + Uri.encode(retailId);
  }

  public static String getRetailMapsUrl(String retailId)
  {
    return getRetailUrl(retailId) + "/maps";
  }

  public static String getStoresUrl(String retailId)
  {
    return getRetailUrl(retailId) + "/stores";
  }

  public static String getRouteGraphUrl(String retailId)
  {
    return getRetailUrl(retailId) + "/graph";
  }

  public static String getRetailMapImageUrl(String retailMapId)
  {
    return getBaseUrl() + "retail_maps/" + Uri.encode(retailMapId) + "/image";
  }

  /**
   * Nothing is cached, so every address method repeats this package lookup.
   */
  private static String getBaseUrl()
  {
    Context context = AppContextHolder.getContext();
    Bundle metaData;
    try
    {
      metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // The lookup uses this app's own package name, and the checked exception is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
    String url = metaData == null ? null : metaData.getString(SERVER_URL);
    if (url == null)
    {
      throw new IllegalStateException("No server address: set the meta-data " + SERVER_URL + " in the app's manifest");
    }
    return url.endsWith("/") ? url : url + "/";
  }
}
