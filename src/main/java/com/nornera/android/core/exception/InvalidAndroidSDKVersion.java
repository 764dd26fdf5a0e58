/*
 * Unchecked, so it can be thrown without being declared; it carries only a message.
 */
package com.nornera.android.core.exception;

/**
 * The device's Android version is below what the SDK needs.
 */
public class InvalidAndroidSDKVersion extends RuntimeException
{
  private static final long serialVersionUID = 1613418926950447750L;

  public InvalidAndroidSDKVersion(String message)
  {
    super(message);
  }
}
