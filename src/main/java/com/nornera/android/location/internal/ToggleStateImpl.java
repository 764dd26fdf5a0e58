/*
 * Combines a local default, an optional runtime override and a remote flag into one enabled state.
 * The override, when set, replaces the local default, and the feature is enabled only if that
 * local result and the remote flag are both true. Setting the override also starts or pauses the
 * location controller at once.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.log.LogTags;

public class ToggleStateImpl implements ToggleState
{
    private static final String TAG = LogTags.forClass(ToggleStateImpl.class);

    private AtomicBoolean localEnabled;
    private AtomicReference<Boolean> runtimeOverride;
    private AtomicBoolean remoteEnabled;

    private ToggleStateImpl(Builder builder)
    {
        // A null builder value defaults to enabled here and for remoteEnabled; runtimeOverride may
        // stay null, meaning no override.
        this.localEnabled = new AtomicBoolean(
                builder.localEnabled != null ? builder.localEnabled : true);
        this.runtimeOverride = new AtomicReference<>(builder.runtimeOverride);
        this.remoteEnabled = new AtomicBoolean(
                builder.remoteEnabled != null ? builder.remoteEnabled : true);
    }

    public boolean getLocalEnabled()
    {
        return localEnabled.get();
    }

    public Boolean getRuntimeOverride()
    {
        return runtimeOverride.get();
    }

    public boolean getRemoteEnabled()
    {
        return remoteEnabled.get();
    }

    @Override
    public boolean isLocallyEnabled()
    {
        boolean enabled;
        Boolean runtimeOverride = getRuntimeOverride();
        // The override wins over the local default in both directions; for example, a default of
        // true with an override of false gives false.
        if (runtimeOverride != null)
        {
            enabled = runtimeOverride;
        }
        else
        {
            enabled = getLocalEnabled();
        }

        return enabled;
    }

    @Override
    public boolean isEnabled()
    {
        return isLocallyEnabled() && getRemoteEnabled();
    }

    @Override
    public String getDisabledReason()
    {
        String status = "enabled";
        // Local causes are checked first: a local default of true, an override of false and a
        // remote flag of false report locally_disabled_at_runtime, not remotely_disabled.
        if (!isLocallyEnabled())
        {
            status = getRuntimeOverride() != null ? "locally_disabled_at_runtime" :
                    "locally_disabled_by_default";
        }
        else if (!getRemoteEnabled())
        {
            status = "remotely_disabled";
        }

        return status;
    }

    @Override
    public void setLocallyEnabled(boolean value)
    {
        // From here on the override is never null, since the parameter is a primitive boolean;
        // only the builder can leave it unset.
        runtimeOverride.set(value);
        refreshServiceState();
    }

    private void refreshServiceState()
    {
        // The controller runs only while the app is in the foreground and the feature is enabled;
        // every other combination pauses it, including enabling the feature while the app is in
        // the background.
        if (Environment.getAppStateProvider().isForeground() && isEnabled())
        {
            ComponentAccessor.getLocationController().start();
        }
        else
        {
            ComponentAccessor.getLocationController().pause();
        }
    }

    public static class Builder
    {
        private Boolean localEnabled;
        private Boolean runtimeOverride;
        private Boolean remoteEnabled;

        public Builder setLocalEnabled(Boolean localEnabled)
        {
            this.localEnabled = localEnabled;
            return this;
        }

        public Builder setRuntimeOverride(Boolean runtimeOverride)
        {
            this.runtimeOverride = runtimeOverride;
            return this;
        }

        public Builder setRemoteEnabled(Boolean remoteEnabled)
        {
            this.remoteEnabled = remoteEnabled;
            return this;
        }

        public ToggleStateImpl build()
        {
            return new ToggleStateImpl(this);
        }
    }
}
