/*
 * Descending Integer order for sorting; a null argument throws NullPointerException.
 */
package com.nornera.android.location.internal;

import java.util.Comparator;

/**
 * Orders integers from the largest to the smallest.
 */
public class IntegerDescComparator implements Comparator<Integer>
{
  @Override
  public int compare(Integer first, Integer second)
  {
    return second.compareTo(first);
  }
}
