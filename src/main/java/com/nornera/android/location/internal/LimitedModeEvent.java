/*
 * Equality and hash depend only on the limited flag: two events with the same flag are equal, and
 * hashCode maps true to 1 and false to 0, which agrees with equals.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Event carrying the new limited-mode flag: true while the device is outside the allowed countries.
 */
public class LimitedModeEvent implements Event
{
    private boolean limited;

    public LimitedModeEvent(boolean limited)
    {
        this.limited = limited;
    }

    public boolean isLimited()
    {
        return limited;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass keeps a subclass instance from equalling an instance of this class.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        LimitedModeEvent that = (LimitedModeEvent) o;

        return limited == that.limited;

    }

    @Override
    public int hashCode()
    {
        return (limited ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return "LimitedModeEvent{" +
                "limited=" + limited +
                '}';
    }
}
