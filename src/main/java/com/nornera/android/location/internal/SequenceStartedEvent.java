package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Every task of the startup sequence has started.
 */
public class SequenceStartedEvent implements Event
{
}
