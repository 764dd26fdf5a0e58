/*
 * Map helper that keeps null values out, so any key present carries a value.
 */
package com.nornera.android.core.util;

import java.io.Serializable;
import java.util.Map;

public final class MapUtils
{
  private MapUtils()
  {
  }

  /**
   * Puts the value under the key unless the value is null, so absent values leave no key.
   */
  public static void put(Map<String, Serializable> map, String key, Serializable value)
  {
    // A null value also leaves an earlier entry under the key in place rather than clearing it.
    if (value != null)
    {
      map.put(key, value);
    }
  }
}
