/*
 * Builds a BatteryConfig from the stored section. Each of the three keys is read with the
 * builder's current value as its fallback, so the builder's defaults stay in place when a key is
 * left out.
 */
package com.nornera.android.location.internal;

/**
 * The "serv" section of the location settings, kept as the server sent it. A key left out, or a
 * value of the wrong type, keeps the default of BatteryConfig.
 */
public class ServiceSettings extends SettingsSection
{
    public BatteryConfig build()
    {
        BatteryConfig.Builder builder = new BatteryConfig.Builder();
        builder.refreshInterval = json.optLong("refresh_interval", builder.refreshInterval);
        builder.minInterval = json.optLong("min_interval", builder.minInterval);
        builder.batterySavingEnabled = json.optBoolean("battery_saving_enabled", builder.batterySavingEnabled);
        return builder.build();
    }
}
