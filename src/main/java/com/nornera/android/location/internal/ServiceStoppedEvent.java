package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * A task has stopped.
 */
public class ServiceStoppedEvent implements Event
{
}
