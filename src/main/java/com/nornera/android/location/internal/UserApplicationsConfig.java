/*
 * A settings value with no fields: equals matches any object of exactly the same class, and the
 * hash is one constant to agree with it.
 */
package com.nornera.android.location.internal;

/**
 * How the installed applications are reported. It holds no setting its readers ask for yet, so
 * every instance equals every other.
 */
public class UserApplicationsConfig
{
    @Override
    public boolean equals(Object o)
    {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode()
    {
        return UserApplicationsConfig.class.hashCode();
    }
}
