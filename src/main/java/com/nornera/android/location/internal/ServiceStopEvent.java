package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Asks every task of the session to stop.
 */
public class ServiceStopEvent implements Event
{
}
