/*
 * Logs a throwable at error level under the caller's tag, then publishes an ErrorEvent on the
 * shared bus; the event carries no data from the error.
 */
package com.nornera.android.common.private_;

import android.util.Log;

import com.nornera.android.common.core.SdkModule;

/**
 * The error reporter of the SDKs: it logs an error under the tag and the module it came from, and
 * publishes an {@link ErrorEvent}.
 */
public class SdkErrorReporter
{
  private final EventBus eventStream;

  SdkErrorReporter(EventBus eventStream)
  {
    this.eventStream = eventStream;
  }

  public void report(String tag, Throwable throwable, SdkModule module)
  {
    // A null module is written as unknown module rather than failing.
    Log.e(tag, "Error in " + (module != null ? module.getName() : "unknown module"), throwable);
    eventStream.publish(new ErrorEvent());
  }
}
