/*
 * Contract for one pipeline step that reacts to an event and may put configs into the shared
 * state.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public interface LocationProcessor
{
    void process(@NonNull Event event, @NonNull ConfigurationModes state);
}
