package com.nornera.android.core.permissions;

import java.util.Map;

/**
 * Hears the user's answer to a runtime permission request.
 */
public interface PermissionsListener
{
  /**
   * Called once the user has answered the request.
   *
   * @param results each requested permission, mapped to whether it is granted.
   */
  void onPermissionsResult(Map<String, Boolean> results);
}
