/*
 * A subtype of InLocoException for failures the server reported, so a catch can tell them apart
 * from other InLocoException cases.
 */
package com.nornera.android.core.private_;

/**
 * An error the server reported for a request.
 */
public class InLocoServiceException extends InLocoException
{

  private static final long serialVersionUID = 6052446519541848006L;

  public InLocoServiceException(String message)
  {
    super(message);
  }

  public InLocoServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
