/*
 * Checked base of the SDK exceptions, with a helper that formats any throwable as its class's
 * simple name plus its message.
 */
package com.nornera.android.core.exception;

/**
 * Base of the SDK's checked exceptions.
 */
public class NorneRaException extends Exception
{
  private static final long serialVersionUID = 3527911736092468263L;

  public NorneRaException(String message)
  {
    super(message);
  }

  public NorneRaException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @return this exception as {@link #getFormattedMessage(Throwable)} writes it.
   */
  public String getFormattedMessage()
  {
    return getFormattedMessage(this);
  }

  /**
   * Writes a throwable as "SimpleName: message", or only its simple name when it has no message.
   */
  public static String getFormattedMessage(Throwable throwable)
  {
    if (throwable == null)
    {
      // A null throwable gives the text null instead of failing.
      return "null";
    }
    String message = throwable.getMessage();
    String name = throwable.getClass().getSimpleName();
    // For example a NetworkException with message timeout gives NetworkException: timeout; with a
    // null or empty message it gives NetworkException.
    return message == null || message.isEmpty() ? name : name + ": " + message;
  }
}
