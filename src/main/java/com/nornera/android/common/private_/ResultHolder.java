/*
 * Immutable event wrapping a single boolean given at construction and read back through getValue.
 */
package com.nornera.android.common.private_;

/**
 * Carries one yes-or-no answer to its listeners.
 */
public class ResultHolder implements Event
{
  private final boolean value;

  public ResultHolder(boolean value)
  {
    this.value = value;
  }

  public boolean getValue()
  {
    return value;
  }
}
