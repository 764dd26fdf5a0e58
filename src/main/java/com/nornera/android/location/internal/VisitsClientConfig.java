package com.nornera.android.location.internal;

/**
 * The remote switch of visits tracking; on by default.
 */
public class VisitsClientConfig
{
    private final boolean enabled;

    public VisitsClientConfig()
    {
        this(true);
    }

    public VisitsClientConfig(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o || o != null && getClass() == o.getClass() && enabled == ((VisitsClientConfig) o).enabled;
    }

    @Override
    public int hashCode()
    {
        return enabled ? 1 : 0;
    }
}
