/*
 * Writes into a caller-supplied set rather than returning one, so the caller picks the set type
 * and may merge into an existing set. Elements are handled in source's iteration order, and the
 * first element CryptoUtils rejects ends the loop with its exception.
 */
package com.nornera.android.core.private_;

import java.security.GeneralSecurityException;
import java.util.Set;

/**
 * Encrypts and decrypts sets of strings one element at a time, with {@link CryptoUtils}.
 */
public final class SetCipher
{

  private SetCipher()
  {
  }

  /**
   * Adds the encrypted form of each element of source to target.
   */
  public static void encrypt(Set<String> source, Set<String> target) throws GeneralSecurityException
  {
    for (String value : source)
    {
      target.add(CryptoUtils.encrypt(value));
    }
  }

  /**
   * Adds the decrypted form of each element of source to target. On a failure target may already
   * hold part of the elements.
   */
  public static void decrypt(Set<String> source, Set<String> target) throws GeneralSecurityException
  {
    for (String value : source)
    {
      target.add(CryptoUtils.decrypt(value));
    }
  }

}
