/*
 * Network failure subtype for an unidentified app, made with a message only and no cause.
 */
package com.nornera.android.core.communication.exception;

/**
 * A request was refused because the app is not identified to the server.
 */
public class UnauthorizedException extends NetworkException
{
  private static final long serialVersionUID = -3920477264317150394L;

  public UnauthorizedException(String message)
  {
    super(message);
  }
}
