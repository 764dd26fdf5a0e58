/*
 * Turns the stored scan section into a ScanConfig and reads none of its keys.
 */
package com.nornera.android.location.internal;

/**
 * The "scan" section of the location settings, kept as the server sent it.
 */
public class ScanSettings extends SettingsSection
{
    public ScanConfig build()
    {
        return new ScanConfig();
    }
}
