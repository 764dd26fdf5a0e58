package com.nornera.android.core.private_;

/**
 * A set of SDK components that a module registers in the {@link ComponentRegistry}.
 */
public interface Component
{
}
