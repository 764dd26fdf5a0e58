package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * A task has started.
 */
public class ServiceStartedEvent implements Event
{
}
