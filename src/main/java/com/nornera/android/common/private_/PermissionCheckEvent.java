package com.nornera.android.common.private_;

/**
 * Asks the modules to check again the permissions and settings the user may have changed.
 */
public class PermissionCheckEvent implements Event
{
}
