/*
 * Compares two collections as multisets: order is ignored but each repeated element must appear as
 * often on both sides.
 */
package com.nornera.android.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils
{
  private CollectionUtils()
  {
  }

  /**
   * Compares the elements of two collections whatever their order, counting repeats, so it also
   * serves collections such as PriorityQueue that do not define equals. Two nulls are equal.
   */
  public static boolean areEqual(Collection<?> first, Collection<?> second)
  {
    if (first == null || second == null)
    {
      return first == second;
    }
    if (first.size() != second.size())
    {
      return false;
    }
    // Copying second into a list lets matched elements be struck off one at a time without
    // touching the caller's collection.
    List<Object> remaining = new ArrayList<Object>(second);
    for (Object element : first)
    {
      // Each element of first must strike one unmatched element; with first [a, a, b] and second
      // [a, b, b] the second a finds none left, so the result is false.
      if (!remaining.remove(element))
      {
        return false;
      }
    }
    return true;
  }
}
