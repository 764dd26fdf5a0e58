/*
 * Turns the stored installed-applications section into a UserApplicationsConfig and reads none of
 * its keys.
 */
package com.nornera.android.location.internal;

/**
 * The "ua" section of the location settings, kept as the server sent it.
 */
public class UserApplicationsSettings extends SettingsSection
{
    public UserApplicationsConfig build()
    {
        return new UserApplicationsConfig();
    }
}
