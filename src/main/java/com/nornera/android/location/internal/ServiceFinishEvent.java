package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Asks the tasks to remove what they registered with the system, as the session pauses.
 */
public class ServiceFinishEvent implements Event
{
}
