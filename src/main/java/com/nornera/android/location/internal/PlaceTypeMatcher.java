/*
 * Checks whether any label on a visit has an id in the given type list, and returns on the first
 * hit.
 */
package com.nornera.android.location.internal;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Set;

/**
 * Matches the labels the server gave a visit against place types such as "shopping_mall".
 */
public final class PlaceTypeMatcher
{
  private PlaceTypeMatcher()
  {
  }

  /**
   * True when the id of any label is one of the types. No labels match nothing.
   */
  public static boolean hasAnyMatch(@Nullable Set<Label> labels, List<String> types)
  {
    if (labels != null)
    {
      for (Label label : labels)
      {
        // Null entries in the set are skipped, and contains compares ids with equals.
        if (label != null && types.contains(label.getId()))
        {
          return true;
        }
      }
    }
    return false;
  }
}
