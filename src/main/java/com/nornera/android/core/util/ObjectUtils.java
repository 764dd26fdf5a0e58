/*
 * Null-safe equality, used by SparseArrayUtils to compare stored values.
 */
package com.nornera.android.core.util;

public final class ObjectUtils
{
  private ObjectUtils()
  {
  }

  /**
   * Null-safe equality: two nulls are equal, a null and a non-null are not.
   */
  public static boolean equals(Object first, Object second)
  {
    // A null first argument never calls equals; otherwise the first object's equals decides,
    // including against null.
    return first == null ? second == null : first.equals(second);
  }
}
