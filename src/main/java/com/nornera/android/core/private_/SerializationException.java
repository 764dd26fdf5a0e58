/*
 * A checked exception whose only constructor takes both a message and the cause of the failure.
 */
package com.nornera.android.core.private_;

/**
 * Thrown when a value cannot be written to or read from its serialized form.
 */
public class SerializationException extends Exception
{

  private static final long serialVersionUID = 4412563707405213315L;

  public SerializationException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
