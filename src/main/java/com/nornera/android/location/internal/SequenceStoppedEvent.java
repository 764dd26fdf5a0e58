package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Every task of the startup sequence has finished the session.
 */
public class SequenceStoppedEvent implements Event
{
}
