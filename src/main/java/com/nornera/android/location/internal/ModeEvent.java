package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Root event for any {@link Event}s that come from the detection or prediction configuration modes changing
 */
public class ModeEvent
    implements Event
{
}
