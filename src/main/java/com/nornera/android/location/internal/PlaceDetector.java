/*
 * Decides whether a Wi-Fi scan saw any listed network by comparing every result against every
 * filter and stopping at the first hit. An empty scan returns false.
 */
package com.nornera.android.location.internal;

import java.util.Collection;
import java.util.List;

/**
 * Tells from a Wi-Fi scan whether the device is at a kind of place, by the networks seen.
 */
public final class PlaceDetector
{
  private PlaceDetector()
  {
  }

  /**
   * True when the SSID or the BSSID of any result is one of the filters, ignoring case. An empty
   * list of filters matches nothing.
   */
  public static boolean matchesAnyFilter(Collection<WifiScanResult> results, List<String> filters)
  {
    for (WifiScanResult result : results)
    {
      for (String filter : filters)
      {
        // equalsIgnoreCase is false for a null argument, so a result without an SSID can still
        // match on its BSSID.
        if (filter.equalsIgnoreCase(result.getSsid()) || filter.equalsIgnoreCase(result.getBssid()))
        {
          return true;
        }
      }
    }
    return false;
  }
}
