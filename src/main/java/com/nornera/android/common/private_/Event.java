package com.nornera.android.common.private_;

/**
 * Something that happened, published on the {@link EventBus} to the listeners of its class.
 */
public interface Event
{
}
