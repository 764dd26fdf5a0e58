package com.nornera.android.core.exception;

/**
 * The SDK could not serve the request for a reason it does not know.
 */
public class NorneRaUnavailableException extends NorneRaAPIException
{
  private static final long serialVersionUID = 5204467361870124315L;

  public NorneRaUnavailableException(String message)
  {
    super(message);
  }
}
