/*
 * A checked exception, so callers must handle it; the two-argument form keeps the lower-level
 * error as its cause.
 */
package com.nornera.android.core.private_;

/**
 * Base of the SDK's internal checked exceptions.
 */
public class InLocoException extends Exception
{

  private static final long serialVersionUID = -2263436424564170731L;

  public InLocoException(String message)
  {
    super(message);
  }

  public InLocoException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
