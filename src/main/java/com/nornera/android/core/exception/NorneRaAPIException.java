/*
 * Checked base of the public exceptions, itself under NorneRaException; catching it leaves out
 * NetworkException and its subtypes, which sit beside it.
 */
package com.nornera.android.core.exception;

/**
 * An exception of the public API: what the app's listeners receive.
 */
public class NorneRaAPIException extends NorneRaException
{
  private static final long serialVersionUID = -2166330853742301957L;

  public NorneRaAPIException(String message)
  {
    super(message);
  }

  public NorneRaAPIException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
