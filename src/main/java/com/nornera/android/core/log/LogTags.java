/*
 * Derives logcat tags from class names, with a shared prefix and a length cap.
 */
package com.nornera.android.core.log;

/**
 * Builds the logcat tag of a class.
 */
public final class LogTags
{
  /**
   * Android refuses tags longer than this before API 26.
   */
  private static final int MAX_TAG_LENGTH = 23;

  private static final String PREFIX = "NR.";

  private LogTags()
  {
  }

  /**
   * The tag is the class's simple name behind a common prefix, cut to 23 characters.
   */
  public static String forClass(Class<?> clazz)
  {
    String tag = PREFIX + clazz.getSimpleName();
    // For example PermissionsRequestActivity gives NR.PermissionsRequestActivity, 29 characters,
    // which is cut to NR.PermissionsRequestAc.
    return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
  }
}
