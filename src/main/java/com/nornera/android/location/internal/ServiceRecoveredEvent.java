package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * A task has finished its part of the session.
 */
public class ServiceRecoveredEvent implements Event
{
}
