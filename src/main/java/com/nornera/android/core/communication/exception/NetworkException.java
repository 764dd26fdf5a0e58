/*
 * Checked exception for failed requests, under NorneRaException; the two constructors pass a
 * message, and optionally a cause, straight to the base.
 */
package com.nornera.android.core.communication.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * A request to the server failed.
 */
public class NetworkException extends NorneRaException
{
  private static final long serialVersionUID = 8745023946152304917L;

  public NetworkException(String message)
  {
    super(message);
  }

  public NetworkException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
