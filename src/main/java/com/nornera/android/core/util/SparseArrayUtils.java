/*
 * SparseArray helpers that group values into per-key lists and compare two arrays structurally.
 */
package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for SparseArray, which defines neither equals nor multi-value entries.
 */
public final class SparseArrayUtils
{
  private SparseArrayUtils()
  {
  }

  /**
   * Appends the value to the list under the key, creating the list when the key has none.
   */
  public static <T> void addToList(SparseArray<List<T>> array, int key, T value)
  {
    // The list is created once per key and stored before the add, so later calls append to that
    // same list object.
    List<T> list = array.get(key);
    if (list == null)
    {
      list = new ArrayList<>();
      array.put(key, list);
    }
    list.add(value);
  }

  /**
   * @return true when both arrays hold equal values under the same keys. Two nulls are equal.
   */
  public static boolean areEqual(SparseArray<?> first, SparseArray<?> second)
  {
    if (first == null || second == null)
    {
      return first == second;
    }
    if (first.size() != second.size())
    {
      return false;
    }
    // SparseArray keeps its keys sorted, so arrays of equal size holding the same keys line up
    // index by index, and one pass checks keys and values together.
    for (int i = 0; i < first.size(); i++)
    {
      // ObjectUtils.equals treats null values under the same key as equal; list values compare
      // element by element through List.equals.
      if (first.keyAt(i) != second.keyAt(i) || !ObjectUtils.equals(first.valueAt(i), second.valueAt(i)))
      {
        return false;
      }
    }
    return true;
  }
}
