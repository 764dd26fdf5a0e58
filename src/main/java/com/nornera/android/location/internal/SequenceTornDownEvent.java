package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Every task of the startup sequence has stopped and the sequence is torn down.
 */
public class SequenceTornDownEvent implements Event
{
}
