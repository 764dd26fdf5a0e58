/*
 * Network failure subtype for a missing connection; it is only made with a cause, which keeps the
 * underlying error.
 */
package com.nornera.android.core.communication.exception;

/**
 * A request could not reach the server because the device has no network.
 */
public class NetworkUnavailableException extends NetworkException
{
  private static final long serialVersionUID = 2317845049728412669L;

  public NetworkUnavailableException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
