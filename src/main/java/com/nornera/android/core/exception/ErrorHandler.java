package com.nornera.android.core.exception;

/**
 * Turns an error type sent by the server into the exception it stands for.
 */
public interface ErrorHandler
{
  /**
   * @return true when this handler maps errors of the given type.
   */
  boolean shouldHandler(String errorType);

  /**
   * Throws the exception that the given error stands for.
   */
  void handle(String error) throws NorneRaException;
}
