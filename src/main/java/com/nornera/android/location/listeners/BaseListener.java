package com.nornera.android.location.listeners;

/**
 * Common type of the SDK's result listeners.
 */
public interface BaseListener
{
}
