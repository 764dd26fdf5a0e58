/*
 * Unchecked exception with a message only, thrown without being declared.
 */
package com.nornera.android.core.exception;

/**
 * Data could not be mapped to the SDK's model.
 */
public class InvalidMappingException extends RuntimeException
{
  private static final long serialVersionUID = -7069853815302361406L;

  public InvalidMappingException(String message)
  {
    super(message);
  }
}
