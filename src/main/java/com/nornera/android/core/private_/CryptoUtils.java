/*
 * Both directions share one AES key, which is loaded or created on first use and then cached in a
 * static field, so the preferences are read only until that first load or creation succeeds.
 */
package com.nornera.android.core.private_;

import android.util.Base64;

import com.nornera.android.core.AppContextHolder;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text the SDK stores, with AES-GCM under a key made on first use and kept in the
 * app's private preferences. A text is encrypted to Base64 of a fresh IV followed by the
 * ciphertext.
 */
public final class CryptoUtils
{

  private static final String KEY_FILE = "com.nornera.android.core.private_.CryptoUtils";
  private static final String KEY_NAME = "key";
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  /**
   * The 12-byte IV of GCM; decrypt reads exactly this many leading bytes back as the IV.
   */
  private static final int IV_LENGTH = 12;
  /**
   * A full 128-bit tag is appended to the ciphertext; one changed byte makes decryption throw.
   */
  private static final int TAG_BITS = 128;
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private static SecretKey key;

  private CryptoUtils()
  {
  }

  public static String encrypt(String text) throws GeneralSecurityException
  {
    byte[] iv = new byte[IV_LENGTH];
    // Each call gets a new random IV, so the same text encrypts differently every time; GCM must
    // not reuse an IV under one key.
    new SecureRandom().nextBytes(iv);

    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
    byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));

    // Layout is the IV in bytes 0 to 11, then ciphertext and tag; a 5-byte text gives 12 + 5 + 16
    // = 33 bytes before Base64.
    byte[] output = new byte[IV_LENGTH + encrypted.length];
    System.arraycopy(iv, 0, output, 0, IV_LENGTH);
    System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
    return Base64.encodeToString(output, Base64.NO_WRAP);
  }

  /**
   * Reverses encrypt. Text that was not encrypted with this app's key throws.
   */
  public static String decrypt(String text) throws GeneralSecurityException
  {
    byte[] input;
    try
    {
      input = Base64.decode(text, Base64.NO_WRAP);
    }
    catch (IllegalArgumentException e)
    {
      throw new GeneralSecurityException("Not an encrypted text", e);
    }
    // Fewer than 12 bytes cannot hold an IV.
    if (input.length < IV_LENGTH)
    {
      throw new GeneralSecurityException("Not an encrypted text");
    }

    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
    return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), UTF_8);
  }

  private static synchronized SecretKey getKey() throws GeneralSecurityException
  {
    // On the first call it loads the stored key or makes a new 256-bit one; synchronized so two
    // threads cannot create different keys.
    if (key == null)
    {
      PreferencesHelper.Storage storage =
          PreferencesHelper.getInstance(AppContextHolder.getContext()).getStorage(KEY_FILE);
      String stored = storage.get(KEY_NAME, (String) null);
      if (stored != null)
      {
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
      }
      else
      {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        key = generator.generateKey();
        // commit writes before returning, so the key is stored before any text encrypted with it.
        storage.put(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
      }
    }
    return key;
  }

}
