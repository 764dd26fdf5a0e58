package com.nornera.android.core.private_;

/**
 * Turns an error type sent by the server, such as "location.timeout", into the exception it stands
 * for.
 */
public interface ErrorHandler
{

  /**
   * Whether this handler maps errors of the given type.
   */
  boolean canHandle(String errorType);

  /**
   * Throws the exception the given error type stands for.
   */
  void handle(String errorType) throws InLocoException;

}
