/*
 * Shares its simple name with the one in communication.exception but is a different type under
 * NorneRaAPIException, so an import must pick the intended one.
 */
package com.nornera.android.core.exception;

/**
 * The public form of a request that failed because the device has no network.
 */
public class NetworkUnavailableException extends NorneRaAPIException
{
  private static final long serialVersionUID = -4410375716325316020L;

  public NetworkUnavailableException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
