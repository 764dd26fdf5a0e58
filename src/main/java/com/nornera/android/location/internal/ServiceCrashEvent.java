package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Asks the tasks to finish the session; each answers with ServiceRecoveredEvent.
 */
public class ServiceCrashEvent implements Event
{
}
