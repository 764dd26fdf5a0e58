/*
 * Round-trips a Locale through text by splitting it on underscores into at most three parts.
 */
package com.nornera.android.core.private_;

import java.util.Locale;

/**
 * Writes a locale as text (language, country and variant joined by "_", as in "pt_BR") and reads
 * it back.
 */
public final class LocaleUtils
{

  private LocaleUtils()
  {
  }

  public static String format(Locale locale)
  {
    return locale.toString();
  }

  /**
   * The inverse of format. Missing parts are left empty: "pt" gives the locale of language "pt"
   * with no country.
   */
  public static Locale parse(String text)
  {
    // The limit of 3 keeps underscores inside the variant: "de_DE_POSIX_X" gives the variant
    // "POSIX_X".
    String[] parts = text.split("_", 3);
    String language = parts[0];
    String country = parts.length > 1 ? parts[1] : "";
    String variant = parts.length > 2 ? parts[2] : "";
    // An empty text gives a locale whose language is empty.
    return new Locale(language, country, variant);
  }

}
