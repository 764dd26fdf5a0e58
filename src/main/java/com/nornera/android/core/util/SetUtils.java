/*
 * Set helpers that copy one set into another and measure their overlap as Jaccard similarity.
 */
package com.nornera.android.core.util;

import java.util.Set;

public final class SetUtils
{
  private SetUtils()
  {
  }

  /**
   * Adds every element of from to to.
   */
  public static <T> void copy(Set<T> from, Set<T> to)
  {
    to.addAll(from);
  }

  /**
   * The Jaccard similarity: the size of the intersection over the size of the union, from 0 to 1.
   * Two empty sets give 0.
   */
  public static <T> double similarity(Set<T> first, Set<T> second)
  {
    int shared = 0;
    for (T element : first)
    {
      if (second.contains(element))
      {
        shared++;
      }
    }
    // Inclusion-exclusion: with first {a, b, c} and second {b, c, d}, shared is 2 and union is 3 +
    // 3 - 2 = 4, giving 0.5.
    int union = first.size() + second.size() - shared;
    // The union is zero only when both sets are empty.
    return union != 0 ? (double) shared / union : 0;
  }
}
