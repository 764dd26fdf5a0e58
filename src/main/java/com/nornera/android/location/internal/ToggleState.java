/*
 * Reads and sets whether a feature is enabled locally and overall, with a reason string for the
 * disabled case.
 */
package com.nornera.android.location.internal;

public interface ToggleState
{
    public boolean isLocallyEnabled();

    public boolean isEnabled();

    public String getDisabledReason();

    public void setLocallyEnabled(boolean runtimeLocalEnabled);
}
