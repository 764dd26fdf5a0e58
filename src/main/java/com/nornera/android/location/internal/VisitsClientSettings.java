package com.nornera.android.location.internal;

/**
 * The "vm" section of the location settings, kept as the server sent it: {"enabled": false} turns
 * visits off remotely.
 */
public class VisitsClientSettings extends SettingsSection
{
    public VisitsClientConfig build()
    {
        return new VisitsClientConfig(json.optBoolean("enabled", true));
    }
}
