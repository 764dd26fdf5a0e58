package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Tells the tasks that the session was asked to start.
 */
public class ServiceResumeEvent implements Event
{
}
